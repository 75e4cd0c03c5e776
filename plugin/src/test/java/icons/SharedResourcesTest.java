/*
 * Checks by reflection that every public field of four icon holders, or of their nested groups,
 * names a resource found by the holder's class loader. A second test checks that a bundle message
 * fills in its parameters.
 */
package icons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jetbrains.python.PythonProBundle;
import java.lang.reflect.Field;
import javax.swing.Icon;
import org.junit.jupiter.api.Test;

/** The shared icon holders and the PythonProBundle: every icon a holder names is there, bundle messages format. */
class SharedResourcesTest {
  @Test
  void everyIconOfTheHoldersIsAResource() throws Exception {
    for (Class<?> holder : new Class<?>[]{PythonUltimateIcons.class, PythonGherkinIcons.class, PythonSdkIcons.class, ConcurrencyVisualiserIcons.class}) {
      // A holder with no nested classes is scanned itself; otherwise only its nested groups are
      // scanned, not the holder's own fields.
      for (Class<?> group : holder.getDeclaredClasses().length == 0 ? new Class<?>[]{holder} : holder.getDeclaredClasses()) {
        for (Field field : group.getFields()) {
          String path = field.get(null).toString();   // the stand-in icon shows its path
          assertNotNull(holder.getClassLoader().getResource(path), group.getSimpleName() + "." + field.getName() + ": " + path);
        }
      }
    }
    // Two field names of the Pyramid group must give equal icons.
    assertEquals(PythonUltimateIcons.Pyramid.PyramidLogo, PythonUltimateIcons.Pyramid.Pyramid_logo);
  }

  @Test
  void bundleMessagesTakeTheirParameters() {
    // The second parameter, app.py, shows before the first, /srv, so the pattern places its
    // parameters out of order.
    assertEquals("Cannot find app.py from /srv", PythonProBundle.message("flask.dialog.message.cant.find.path.from.to", "/srv", "app.py"));
  }
}
