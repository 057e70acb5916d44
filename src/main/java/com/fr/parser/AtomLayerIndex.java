/*
 * A parse-tree leaf for a layer index that prints as "@" plus the index and evaluates by resolving
 * that text as a variable name.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Tiny;

public class AtomLayerIndex extends Tiny {
	private int index;
    
	AtomLayerIndex(int index){
	    this.index = index;
	}
	
	public int getIndex() {
        return this.index;
    }
	
	public String toString() {
	    return "@" + this.index;
	}

    public Object eval(CalculatorProvider provider) throws UtilEvalError {
        return provider.resolveVariable(toString());
    }

	/**
	 * The cell offsets and cut flag are ignored, so a moved or cut formula keeps the same index.
	 */
	public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
		return toString();
	}
}
