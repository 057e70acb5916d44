/*
 * Wraps a parsed sub-expression as one atom for a parenthesized group. Evaluation hands the inner
 * node to the calculator, each rendering method puts parentheses around the inner node's text, and
 * the analysis methods (parameters, tiny traversal, list hunting, page-delay check) forward to the
 * inner node unchanged.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

import java.util.List;

public class ClosedExpression extends Atom{

    private Node exp;
    
    ClosedExpression(Node exp){
        this.exp = exp;
    }

   public Object eval(CalculatorProvider p) throws UtilEvalError {
       return p.eval(this.exp);
   }
   
   public void traversal4Tiny(TinyHunter hunter){
       this.exp.traversal4Tiny(hunter);
   }
   
   public String exString(CalculatorProvider p) {
       return "(" + this.exp.exString(p) + ")";
   }
	
	public String toString(){
		// Relies on the inner node's toString, so an inner node printing a+b gives (a+b).
		return "(" + this.exp + ")";
	}

	public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
		return "("+this.exp.getExpression(originCol, originRow, newColumn, newRow, isCut)+")";
	}
    
    public String[] parserParameter() {
        return this.exp.parserParameter();
    }

    public String[] parserParameterNoColumnRow() {
        return this.exp.parserParameterNoColumnRow();
       }
    
    public boolean delay4PageCal() {
        return this.exp.delay4PageCal();
    }
    
    public void trav4HuntSIL(List list){
       this.exp.trav4HuntSIL(list);
    }
    
    public void trav4HuntBIL(List list){
        this.exp.trav4HuntBIL(list);
    }
    
}
