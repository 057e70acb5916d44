/*
 * Finds the modules of a group by name or by activator class, or lists all of them.
 */
package com.fr.module;

import java.util.List;

public interface ModuleGroup {
    Module get(String name);

    Module get(Class<? extends Activator> activator);

    List<? extends Module> list();
}
