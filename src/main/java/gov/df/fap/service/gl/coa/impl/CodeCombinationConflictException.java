/*
 * Checked exception carrying the code combinations found to conflict, passed in as a list or added
 * one by one.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.gl.coa.CodeCombination;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class CodeCombinationConflictException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private List conflictList = null;

    public CodeCombinationConflictException() {
		super();
	}

	/**
	 * Keeps the given list itself, so later addConflict calls append to it.
	 */
	public CodeCombinationConflictException(List conflicts){
    	this.conflictList = conflicts;
    }
    
    /**
     * Null when built without a list and nothing was added.
     */
    public List getConflictCodeCombinations(){
    	return conflictList;
    }
    
    /**
     * Creates the list on the first add.
     */
    public void addConflict(CodeCombination conflict){
    	if (this.conflictList == null)
    		this.conflictList = new ArrayList();
    	this.conflictList.add(conflict);
    }
    
}
