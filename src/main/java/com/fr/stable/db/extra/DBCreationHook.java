/*
 * Callback that receives the creation options and the Hibernate configuration while a session
 * factory is created, so it can adjust the configuration.
 */
package com.fr.stable.db.extra;

import com.fr.stable.db.option.DBCreationOption;
import com.fr.third.org.hibernate.cfg.Configuration;

public interface DBCreationHook {

    void onCreateSessionFactory(DBCreationOption provider, Configuration configuration);
}
