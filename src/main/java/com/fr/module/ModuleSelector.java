/*
 * Navigates the module tree from one module: parent, root, ancestor or descendant by activator
 * class, and direct subs by name or activator, where a missing sub may be null.
 */
package com.fr.module;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ModuleSelector {
    Module getParent();

    Module getRoot();

    Module findAncestor(Class<? extends Activator> activator);

    Module findDescendant(Class<? extends Activator> activator);

    @Nullable Module getSub(String name);

    @Nullable Module getSub(Class<? extends Activator> activator);

    List<Module> listSubs();

    ModuleGroup getSubRepo();

}
