package com.fr.config.utils;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * A UniqueKey subclass that adds one private Conf<String> holder created by Holders.simple from
 * "FR".
 */
public class FacadeKey extends UniqueKey {


    private Conf<String> facade = Holders.simple("FR");

}
