#!/usr/bin/env bash
# Starts MariaDB on 127.0.0.1:3306 (installing Debian's mariadb-server where it is missing), creates the database and
# user that brisaren.xml names (brisaren/brisaren) and loads the schema files src/main/resources/sql/*.sql in name order.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! [ -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin --protocol=socket ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
    (/usr/sbin/mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 \
        >/tmp/mariadb.log 2>&1 &)
    for i in $(seq 1 60); do mariadb-admin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --protocol=socket <<SQL
DROP DATABASE IF EXISTS brisaren;
CREATE DATABASE brisaren CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'brisaren'@'localhost' IDENTIFIED BY 'brisaren';
CREATE USER IF NOT EXISTS 'brisaren'@'127.0.0.1' IDENTIFIED BY 'brisaren';
GRANT ALL ON brisaren.* TO 'brisaren'@'localhost';
GRANT ALL ON brisaren.* TO 'brisaren'@'127.0.0.1';
SQL
for f in $(ls src/main/resources/sql/*.sql 2>/dev/null | sort); do
    mariadb --protocol=socket brisaren < "$f"
done
echo "MariaDB ready on 127.0.0.1:3306, database brisaren"
