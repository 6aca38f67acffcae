/*
 * A test runner that gives each test the state of a fresh process inside a reused Robolectric
 * sandbox. Before a test it turns on manifest content-provider installation through reflection.
 * The first time a sandbox class loader is seen, it records every static non-final field of the
 * app and support classes. On later tests it writes those values back before the application is
 * set up. After each test it clears library singletons and resets the process lifecycle owner, so
 * the next test's startup builds them anew.
 */
package holy.bible.verses.app;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/** Plays a fresh process for each test: installs manifest ContentProviders before Application.onCreate
 *  (off in Robolectric, #8461), gives the app's and the stand-ins' static fields their first values
 *  back (the sandbox class loader is reused) and clears the singletons the providers fill. */
public class ManifestProvidersRunner extends RobolectricTestRunner {
  /**
   * Keyed by class loader, since each sandbox loads its own copies of the classes and their static
   * fields; each loader gets one snapshot.
   */
  private static final Map<ClassLoader, Map<Field, Object>> firstValues = new HashMap<>();

  public ManifestProvidersRunner(Class<?> c) throws InitializationError { super(c); }

  @Override protected void beforeTest(Sandbox s, FrameworkMethod m, Method b) throws Throwable {
    Object env = ((AndroidSandbox) s).getTestEnvironment();
    // The setter is found by name on the environment's runtime class and called reflectively; true
    // makes providers install as part of application setup.
    env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
    ClassLoader cl = b.getDeclaringClass().getClassLoader();
    Map<Field, Object> first = firstValues.get(cl);
    // The first test records the values; every later test on the same loader writes the recorded
    // values back into the same Field objects.
    if (first == null) firstValues.put(cl, snapshot(cl));
    else for (Map.Entry<Field, Object> e : first.entrySet()) e.getKey().set(null, e.getValue());
    // Runs after the restore, so the application starts from the first values rather than those a
    // previous test left.
    super.beforeTest(s, m, b);
  }

  /** The static non-final fields of every class in src/main/java and stubs/, as first set. */
  private static Map<Field, Object> snapshot(ClassLoader cl) throws IOException, ReflectiveOperationException {
    Map<Field, Object> values = new HashMap<>();
    // Both roots are relative to the working directory, so the tests must run from the project
    // root; Files.walk throws IOException if a root is missing.
    for (String root : new String[] {"src/main/java", "stubs"}) {
      List<Path> files;
      try (Stream<Path> walk = Files.walk(Paths.get(root))) {
        files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
      }
      for (Path p : files) {
        // Turns a source path into a class name, for example com/adapty/Adapty.java under stubs
        // becomes com.adapty.Adapty.
        String name = Paths.get(root).relativize(p).toString().replace(".java", "").replace('/', '.');
        // Passing true runs the static initialisers first, so the snapshot holds the values those
        // initialisers set.
        snapshot(Class.forName(name, true, cl), values);
      }
    }
    return values;
  }

  private static void snapshot(Class<?> c, Map<Field, Object> values) throws IllegalAccessException {
    for (Field f : c.getDeclaredFields()) {
      // Static final fields are skipped, since Field.set cannot write them back.
      if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
        // Private fields need this before get and, later, set.
        f.setAccessible(true);
        values.put(f, f.get(null));
      }
    }
    // getDeclaredFields leaves out nested classes, so they are walked one by one, to any depth.
    for (Class<?> inner : c.getDeclaredClasses()) snapshot(inner, values);
  }

  @Override protected void afterTest(FrameworkMethod m, Method b) {
    try {
      ClassLoader cl = b.getDeclaringClass().getClassLoader();
      set(cl, "androidx.startup.AppInitializer", null, "sInstance", null);
      set(cl, "androidx.work.impl.WorkManagerImpl", null, "sDefaultInstance", null);
      set(cl, "androidx.work.impl.WorkManagerImpl", null, "sDelegatedInstance", null);
      set(cl, "com.squareup.picasso.Picasso", null, "singleton", null);
      // ProcessLifecycleOwner keeps its instance in a static final field, so that object is kept
      // and its state is put back to that of a new process. It gets a new registry, both counters
      // are set to 0, and the pause and stop flags are set to true.
      String p = "androidx.lifecycle.ProcessLifecycleOwner"; // static final: reset its state instead
      Object o = cl.loadClass(p).getMethod("get").invoke(null);
      set(cl, p, o, "mRegistry", cl.loadClass("androidx.lifecycle.LifecycleRegistry")
          .getConstructor(cl.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(o));
      for (String f : new String[] {"mStartedCounter", "mResumedCounter"}) set(cl, p, o, f, 0);
      for (String f : new String[] {"mPauseSent", "mStopSent"}) set(cl, p, o, f, true);
    } catch (ReflectiveOperationException e) {
      // A missing class or field fails the test run loudly; the finally block still lets
      // Robolectric finish its own teardown.
      throw new IllegalStateException(e);
    } finally {
      super.afterTest(m, b);
    }
  }

  private static void set(ClassLoader cl, String c, Object on, String name, Object v)
      throws ReflectiveOperationException {
    // Loads through the sandbox loader so the sandbox's copy of the class is changed, not the
    // runner's own.
    Field f = cl.loadClass(c).getDeclaredField(name);
    f.setAccessible(true);
    f.set(on, v);
  }
}
