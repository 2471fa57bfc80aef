/*
 * Supplies a test mixer whose single mixer is a dynamic proxy: each getLine call bumps the static
 * tones count and hands back a SourceDataLine proxy that discards audio.
 */
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound card for the tests: every line the phone opens for a tone is counted, and what is
 * written to it goes nowhere.
 */
public class ToneCounter extends MixerProvider {

	/**
	 * Incremented once per getLine call, whether or not the returned line is ever opened or
	 * written.
	 */
	static int tones;

	private static final Mixer.Info INFO = new Mixer.Info("tone counter", "tests", "counts tones", "1") {};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getMixerInfo":
						return INFO;
					case "isLineSupported":
						// Only SourceDataLine requests are claimed as supported.
						return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
					case "getMaxLines":
						return AudioSystem.NOT_SPECIFIED;
					case "getLine":
						// The line proxy's write returns its length argument, so write(buf, 0,
						// 512) reports 512 bytes consumed.
						tones++;
						return Proxy.newProxyInstance(getClass().getClassLoader(),
								new Class[] {SourceDataLine.class}, (line, call, values) ->
										call.getName().equals("write") ? values[2] : empty(call.getReturnType()));
					default:
						return empty(method.getReturnType());
					}
				});
	}

	/**
	 * Gives the listed primitive return types a zero or false, since a proxy returning null there
	 * would fail on unboxing; all other types get null.
	 */
	private static Object empty(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == long.class)
			return 0L;
		if (type == float.class)
			return 0f;
		return null;
	}
}
