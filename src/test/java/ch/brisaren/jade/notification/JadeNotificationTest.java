/*
 * Checks that notifications added through the static JadeNotification helpers reach the user of
 * the session in the order they were added, and that each one is given back only once. Setup reads
 * any pending notifications and throws them away, so the test sees only the three it adds. After
 * the first read, a second findByUserSession call must return an empty list.
 */
package ch.brisaren.jade.notification;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.JadeBusinessServiceLocator;
import ch.brisaren.jade.JadeTestContext;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JadeNotificationTest {

    @BeforeEach
    void open() throws Exception {
        JadeTestContext.open(this);
        // Reading consumes the notifications, as the last assertion of the test shows, so this
        // call clears whatever is left for the session user before each test.
        JadeBusinessServiceLocator.getJadeNotificationService().findByUserSession();
    }

    @AfterEach
    void close() {
        JadeTestContext.close(this);
    }

    @Test
    void notificationsAreReadOnceByTheUserOfTheSession() throws Exception {
        JadeNotification.addInfo("Process started", "population", "FX");
        JadeNotification.addWarn("Process finished", "1 entity in error", "FX");
        // The third argument may be null. The notification is still returned with the other two.
        JadeNotification.addError("Unable to run process", "no id", null);

        List<SimpleNotification> found = JadeBusinessServiceLocator.getJadeNotificationService().findByUserSession();
        // The types come back in the order of the add calls: INFO, WARN, then ERROR.
        assertEquals(List.of(JadeNotificationEnum.INFO, JadeNotificationEnum.WARN, JadeNotificationEnum.ERROR),
                found.stream().map(SimpleNotification::getType).collect(Collectors.toList()));
        // The user id is that of the session opened by JadeTestContext.
        assertEquals("admin", found.get(0).getUserId());
        assertEquals("1 entity in error", found.get(1).getText());

        // A second read finds nothing, because the first read already took all three.
        assertTrue(JadeBusinessServiceLocator.getJadeNotificationService().findByUserSession().isEmpty());
    }
}
