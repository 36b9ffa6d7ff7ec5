/*
 * Each call line is run in turn: the module class is found and built once, its jsmethod_ is
 * invoked by reflection, then settle runs the main looper until the call's first reply and launch
 * brings up any activity the call started. labels, calls and printed are parallel lists indexed by
 * call order, so print can also show late replies to earlier calls. After the last call each
 * module gets onClean, and a final settle prints what that produced.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part for the modules, and no more: a page on an activity with the widget
 * folder example/widget, and each call of the file -Dcalls=FILE ("Class.method {json}" a line,
 * "#" starts a comment) made on it, printing every reply, event and _sync result.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
	/**
	 * Tried in order, so a class name found under both prefixes resolves to the first.
	 */
	private static final String[] PACKAGES = {"com.syverio.inshare.mytrans.", "com.norvirel.uzAliBC."};
	private final List<String> labels = new ArrayList<String>();
	private final List<UZModuleContext> calls = new ArrayList<UZModuleContext>();
	/**
	 * How many replies of each call print has already shown.
	 */
	private final List<Integer> printed = new ArrayList<Integer>();
	private UZWebView page;
	/**
	 * How many page events print has already shown.
	 */
	private int events;

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		page = new UZWebView(activity, new File("example/widget").getAbsolutePath());
		Map<String, UZModule> modules = new LinkedHashMap<String, UZModule>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Splits at the first whitespace run into Class.method and the JSON; a line with no
			// JSON gets "{}" below.
			String[] parts = line.split("\\s+", 2);
			String name = parts[0].substring(0, parts[0].indexOf('.'));
			String label = "[" + (labels.size() + 1) + "] " + parts[0];
			UZModuleContext context = new UZModuleContext(parts.length > 1 ? parts[1] : "{}");
			// Recorded before the invoke so that replies made during the call itself get printed
			// too.
			labels.add(label);
			calls.add(context);
			printed.add(0);
			UZModuleContext waitFor = context;
			try {
				if (!modules.containsKey(name)) {
					// One instance per class name, built on the shared page and reused by later
					// calls; LinkedHashMap keeps creation order for the onClean loop.
					modules.put(name, (UZModule) find(name).getConstructor(UZWebView.class).newInstance(page));
				}
				UZModule module = modules.get(name);
				Method method = module.getClass().getMethod("jsmethod_" + parts[0].substring(name.length() + 1),
						UZModuleContext.class);
				Object result = method.invoke(module, context);
				if (method.getName().endsWith("_sync")) {
					System.out.println(label + " returns " + result);
					// A _sync call answers through its return value, so settle does not wait for a
					// reply.
					waitFor = null;
				}
			} catch (InvocationTargetException e) {
				// Exceptions thrown by the module's method or its constructor arrive wrapped; the
				// cause is what the module threw.
				System.out.println(label + " throws " + e.getCause());
			} catch (Exception e) {
				System.out.println(label + " fails: " + e);
			}
			settle(waitFor);
			launch(activity);
		}
		for (UZModule module : modules.values()) {
			// onClean is looked up on UZModule, and invoke still dispatches to the module's own
			// override.
			Method onClean = UZModule.class.getDeclaredMethod("onClean");
			onClean.setAccessible(true);
			onClean.invoke(module);
		}
		settle(null);
	}

	private static Class<?> find(String name) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	/** Runs the main thread and waits up to a second for the call's first reply, printing all new ones. */
	private void settle(UZModuleContext context) throws InterruptedException {
		// Up to 20 rounds of 50 ms, about a second in all; each round runs the tasks posted to the
		// main looper, then prints.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			print();
			if (context == null || !context.replies.isEmpty() || context.ended) {
				break;
			}
		}
		// One more pass catches replies posted just after the first.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		print();
		if (context != null && context.replies.isEmpty()) {
			System.out.println(labels.get(calls.indexOf(context)) + (context.ended ? " ends with no reply" : " has no reply yet"));
		}
	}

	private void print() {
		for (int i = 0; i < calls.size(); i++) {
			UZModuleContext context = calls.get(i);
			// errors.get(n) pairs with replies.get(n) and is null when that reply carried no
			// error.
			synchronized (context) {
				for (int n = printed.get(i); n < context.replies.size(); n++) {
					System.out.println(labels.get(i) + " replies " + context.replies.get(n)
							+ (context.errors.get(n) == null ? "" : " error " + context.errors.get(n)));
				}
				printed.set(i, context.replies.size());
			}
		}
		synchronized (page) {
			for (; events < page.events.size(); events++) {
				System.out.println("event " + page.events.get(events));
			}
		}
	}

	/** Starts the activities that the calls asked for, as Android would, and names them. */
	private void launch(Activity activity) throws ClassNotFoundException {
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
				intent = shadowOf(activity).getNextStartedActivity()) {
			// An intent with no component only carries an address, so nothing is launched for it.
			if (intent.getComponent() == null) {
				System.out.println("opens " + intent.getData());
			} else {
				System.out.println("starts " + intent.getComponent().getShortClassName());
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup();
				print();
			}
		}
	}
}
