/*
 * Keeps a registry of started modules keyed by name and drives their lifecycle. startModule
 * creates a module by reflection from its class name, registers it, fires a starting event and
 * starts it. startFinish, stopModules and stopModule then call the matching method on the
 * registered modules. The static initializer starts FineRuntime before the registry exists, so the
 * first use of this class triggers that start.
 */
package com.fr.general;

import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleEvent;
import com.fr.runtime.FineRuntime;
import com.fr.stable.module.Module;
import com.fr.stable.web.ModuleStopListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class ModuleContext {

	private static Map<String, Module> startedModules;

	static {
        FineRuntime.start();
		startedModules = new ConcurrentHashMap<String, Module>();
	}

	public static boolean isModuleStarted(String moduleName) {
		return startedModules.containsKey(moduleName);
	}

	public static void startModule(String moduleName) {
		// A name that is already registered returns at once, without creating a second instance.
		if (isModuleStarted(moduleName)) {
			return;
		}
		try {
			Module module = (Module) GeneralUtils.classForName(moduleName).newInstance();
			// The module is registered before its start method runs. It therefore counts as
			// started while start is still running, and also if start throws an exception other
			// than those caught below.
			ModuleContext.registerStartedModule(moduleName, module);
			EventDispatcher.fire(ModuleEvent.MajorModuleStarting, module.getRealInternationalName());
			module.start();
			FineLoggerFactory.getLogger().info("Module " + moduleName + " is started.");
		} catch (InstantiationException e) {
			FineLoggerFactory.getLogger().error("Can't start the module: " + moduleName, e);
		} catch (IllegalAccessException e) {
			FineLoggerFactory.getLogger().error("Can't start the module: " + moduleName, e);
		} catch (ClassNotFoundException e) {
			// A missing module class is logged at info level, not as an error.
			FineLoggerFactory.getLogger().info("Can't found the module: " + moduleName);
		} catch (ClassCastException e) {
			FineLoggerFactory.getLogger().error("Can't start the module: " + moduleName, e);
		}
	}

	public static Iterator<String> iteratorForStartedModule() {
		return startedModules.keySet().iterator();
	}

	public static Module getModule(String moduleName) {
		return startedModules.get(moduleName);
	}

	public static void registerStartedModule(String moduleName, Module module) {
		startedModules.put(moduleName, module);
	}

	public static void removeStartedModule(String moduleName) {
		if (moduleName != null) {
			startedModules.remove(moduleName);
		}
	}

	public static void startFinish() {
		Iterator<Map.Entry<String, Module>> it = startedModules.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Module> entry = it.next();
			Module module = entry.getValue();
			// ConcurrentHashMap has no defined iteration order, so modules finish in no particular
			// order.
			module.startFinish();
		}
	}

	public static void stopModules() {
		Iterator<Map.Entry<String, Module>> it = startedModules.entrySet().iterator();
		while (it.hasNext()) {
			Module module = it.next().getValue();
			module.stop();
		}

		// The registry is cleared only after every stop call has returned.
		startedModules.clear();
	}

	public static void stopModule(String name) {
		Module module = startedModules.get(name);
		if (null != module) {
			module.stop();
		}
		// The name is removed from the registry even when no module was registered under it.
		removeStartedModule(name);
	}

	public static void addModuleStopListener(ModuleStopListener listener) {

	}
}
