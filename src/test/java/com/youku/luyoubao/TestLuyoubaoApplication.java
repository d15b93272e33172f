package com.youku.luyoubao;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youku.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The app as a run starts it: the host (stand-ins, phone on Wi-Fi) is ready before the app's own start.
 * Robolectric keeps one class loader for all tests, so the app's static state (singletons, flags) is put back
 * to what it was at the first start: each test starts the app anew, as a new process would, against
 * stand-ins in their first state.
 */
public class TestLuyoubaoApplication extends LuyoubaoApplication {
	private static Map<Field, Object> firstState;

	@Override
	public void onCreate() {
		try {
			if (firstState == null)
				firstState = staticState();
			for (Map.Entry<Field, Object> field : firstState.entrySet())
				field.getKey().set(null, field.getValue());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		RunSupport.phoneOnWifi(this);
		StandInServer.router.reset();
		StandInServer.cloud.reset();
		OpenAccountSDK.getService(SessionManagerService.class).logout();
		WXAPIFactory.sent.clear();
		super.onCreate();
	}

	/** Every non-final static field of the app's classes, with its value now. */
	private static Map<Field, Object> staticState() throws Exception {
		ClassLoader loader = LuyoubaoApplication.class.getClassLoader();
		Path root = Paths.get(loader.getResource("com/youku/luyoubao/LuyoubaoApplication.class").toURI())
				.getParent().getParent().getParent().getParent();
		Map<Field, Object> state = new HashMap<Field, Object>();
		try (Stream<Path> files = Files.walk(root.resolve("com/youku/luyoubao"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				for (Field field : Class.forName(name, false, loader).getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						state.put(field, field.get(null));
					}
			}
		}
		return state;
	}
}
