/*
 * Agenda filter that lets a rule fire only when the last dot-separated segment of its package name
 * equals the configured name.
 */
package com.quaralia.check.drools;

import org.kie.api.runtime.rule.AgendaFilter;
import org.kie.api.runtime.rule.Match;

public class RuleAgendaFilter implements AgendaFilter {
    private String packageName;

    public RuleAgendaFilter(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean accept(Match match) {
    	 String pName= match.getRule().getPackageName();
   	     // Example: package a.b.checks gives checks; a package name with no dot is compared whole.
   	     String matchName=pName.split("\\.")[pName.split("\\.").length-1];
	     return matchName.equals(packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
