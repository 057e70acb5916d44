/*
 * Applies the SQL_TIME restriction to an execution: the dealer builds a dimension from the
 * execution, then checks that dimension.
 */
package com.fr.data.impl.restriction;

import com.fr.data.impl.TimeoutExecution;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;

public class SqlTimeoutChecker {
   /**
    * Resolved once, when the class loads.
    */
   private static RestrictionDealer<TimeoutExecution> restrictionDealer = Restrictions.getRestriction(DSRestrictionScene.SQL_TIME);

   public static void checkExecution(TimeoutExecution execution) {
      Dimension dimension = restrictionDealer.create(execution);
      restrictionDealer.check(dimension);
   }
}
