/*
 * Keeps a single KIE services instance, repository and file system in static fields. init() must
 * run before the getters, which return null until then. Each field is created only while it is
 * still null, so repeated calls keep the first instances.
 */
package com.quaralia.check.drools;

import java.util.Objects;

import org.kie.api.KieServices;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.KieRepository;

public class KieUtils {
   
    private static KieServices kieServices;
    private static KieRepository kieRepository;
    private static KieFileSystem kieFileSystem;
    
  
    
    public static void init() {
    	if (Objects.isNull(kieServices)) {
            kieServices = KieServices.Factory.get();
        }
    	if (Objects.isNull(kieRepository)) {
            // The repository and file system both come from kieServices, so it has to be resolved
            // first.
            kieRepository = kieServices.getRepository();
        }
    	if (Objects.isNull(kieFileSystem)) {
            kieFileSystem = kieServices.newKieFileSystem();

        }
    }

	public static KieServices getKieServices() {
		return kieServices;
	}

	public static KieRepository getKieRepository() {
		return kieRepository;
	}

	public static KieFileSystem getKieFileSystem() {
		return kieFileSystem;
	}

}
