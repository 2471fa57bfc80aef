/*
 * Starts the game on MicroEmulator's headless phone and gives tests static helpers over it. start
 * wraps the emulator's Device in a proxy that counts vibrate calls and forwards every call, then
 * keeps the MIDlet and its Display. Keys go in through the DisplayAccess, and settle waits for the
 * event queue to catch up. screen repaints a screen onto a 176 by 220 image while recording the
 * text it draws. The reflection helpers reach private fields, methods and constructors, and they
 * load classes through the MIDlet's class loader so the objects are the ones the phone uses.
 */
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game on MicroEmulator's headless phone, started as the phone starts it (its class loader
 * finds the game's resources): keys go in through the phone's display, and a test reads what the
 * screen draws and looks into the game's objects.
 */
class Phone {

	static MIDlet midlet;
	static Display display;
	static int vibrations;

	static void start() throws Exception {
		Headless.main(new String[] {"--appclasspath", "target/classes", "MIDlet"});
		final Device device = DeviceFactory.getDevice();
		// The proxy only counts; each call, vibrate included, still reaches the real device.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] {Device.class}, (proxy, method, args) -> {
					if (method.getName().equals("vibrate"))
						vibrations++;
					return method.invoke(device, args);
				}));
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// start returns only once the menu shows, so every test class begins at the menu.
		waitFor("GameCanvas");
	}

	static Displayable current() {
		return display.getCurrent();
	}

	static Object waitFor(final String className) throws Exception {
		waitUntil(() -> current() != null && current().getClass().getName().equals(className));
		return current();
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms for up to 30 seconds, then fails, naming the screen shown.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; the screen shows " + current());
			Thread.sleep(10);
		}
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the phone has handled every event sent so far. */
	static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch opens once those are
		// handled; after 5 seconds the wait returns without failing.
		display.callSerially(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	static void hold(char key, long millis) throws Exception {
		DisplayAccess phone = access();
		// hold(key, 0) is a press followed at once by a release; a longer hold keeps the key down
		// for that many milliseconds.
		phone.keyPressed(key);
		Thread.sleep(millis);
		phone.keyReleased(key);
		settle();
	}

	static void press(char... keys) throws Exception {
		for (char key : keys)
			hold(key, 0);
	}

	/** What the last call of screen() painted. */
	static BufferedImage picture;

	/** The strings the current screen draws, one a line, without their black shadows. */
	static String screen() throws Exception {
		return screen(current());
	}

	static String screen(Object shown) throws Exception {
		// 176 by 220 pixels, the coordinates tests read back from picture.
		J2SEMutableImage image = new J2SEMutableImage(176, 220);
		picture = (BufferedImage) image.getImage();
		final StringBuilder text = new StringBuilder();
		java.awt.Graphics2D awt = picture.createGraphics();
		awt.setClip(0, 0, 176, 220);
		Graphics g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				// Shadows are drawn in colour 0 and left out. Every other colour counts as text,
				// one line per call.
				if (getColor() != 0) // not a shadow
					text.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}
		};
		// setAccessible lets the call go through, because the game's classes are not public.
		Method paint = shown.getClass().getMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(shown, g);
		return text.toString();
	}

	static Object get(Object object, String name) throws Exception {
		return field(object, name).get(object);
	}

	static void set(Object object, String name, Object value) throws Exception {
		field(object, name).set(object, value);
	}

	private static Field field(Object object, String name) throws Exception {
		// Passing a Class looks up a static field of that class.
		Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
		// Walks up the superclasses until it finds a field with that name.
		for (; ; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
	}

	static Object call(Object object, String name, Object... args) throws Exception {
		// Matches on name and argument count only and takes the first match, among declared
		// methods only; invoke unboxes arguments for primitive parameters.
		for (Method method : object.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(object, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** A game class as the phone loaded it. */
	static Class<?> type(String name) throws Exception {
		// Uses the phone's class loader, not the test's, so static fields are those of the running
		// game.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** A new HighScores: what the record stores now hold. */
	static Object stored() throws Exception {
		return create("HighScores");
	}

	static Object create(String name, Object... args) throws Exception {
		// Takes the first constructor whose parameter count matches.
		for (java.lang.reflect.Constructor<?> constructor : type(name).getDeclaredConstructors()) {
			if (constructor.getParameterCount() == args.length) {
				constructor.setAccessible(true);
				return constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
