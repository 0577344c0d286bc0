#!/usr/bin/env bash
# Installs the Debian tools the code and its tests call where they are missing: pdftotext (the tests read PDFs back), Ghostscript (JadeGSFacade).
set -e
missing=""
command -v pdftotext >/dev/null 2>&1 || missing="$missing poppler-utils"
command -v gs >/dev/null 2>&1 || missing="$missing ghostscript"
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
