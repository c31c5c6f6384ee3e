/*
 * Builds a project folder holding a security properties file and one empty jar named
 * ant-1.10.5.jar under src/main/resources/jar, runs RuleScanningService.checkRuleApi on it and
 * looks up the results by check id. The rule methods are registered in BeanContainer once before
 * the tests. The static CheckJarInfoUtil.jarInfos is first seeded with a passing ant version, so
 * the outcome shows whose jar data the rules read.
 */
package com.quaralia.check.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.mvc.bean.RuleInfoModel;
import com.quaralia.check.util.CheckJarInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * checkRuleApi scans the project folder it is given, not the application it runs in.
 */
public class RuleScanningServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadRules() {
        // Registers the rule methods of that package for checkRuleApi to run.
        BeanContainer.getInstance().loadRuleMethods("com.quaralia.check.rule");
    }

    private Map<String, RuleInfoModel> scanProject(String securityConfig) throws Exception {
        File resources = folder.newFolder("src", "main", "resources");
        Files.write(new File(resources, "EpointSecurityConfig.properties").toPath(),
                securityConfig.getBytes(StandardCharsets.UTF_8));
        File jars = new File(resources, "jar");
        jars.mkdirs();
        // The jar holds only a manifest, so its name alone carries ant and 1.10.5.
        new JarOutputStream(new FileOutputStream(new File(jars, "ant-1.10.5.jar")), new Manifest()).close();
        Map<String, RuleInfoModel> rules = new HashMap<>();
        // Results are keyed by check id; a later rule with the same id replaces an earlier one.
        for (RuleInfoModel rule : new RuleScanningService().checkRuleApi(folder.getRoot().getPath(), "9.5.0")) {
            rules.put(rule.getCheckId(), rule);
        }
        return rules;
    }

    @Test
    public void rulesReadTheProjectsConfigAndJars() throws Exception {
        // the running application's own jars, read before: its ant passes the rule
        Map<String, String> appAnt = new HashMap<>();
        appAnt.put("jarname", "ant");
        appAnt.put("version", "1.10.14");
        // A mutable map, since jarInfos is replaced during the scan and read again afterwards; ant
        // 1.10.14 here would let JAR-008 pass if the rule read the application's jars.
        CheckJarInfoUtil.jarInfos = new HashMap<>(Collections.singletonMap("ant", appAnt));

        // isCheckHTML=0 is expected to fail CONF-009 and isOpenJspPageDefense=1 to pass CONF-007.
        Map<String, RuleInfoModel> rules = scanProject("isCheckHTML=0\nisOpenJspPageDefense=1\n");
        assertFalse(rules.get("EPCheck-SECURITY-CONF-009").isPass());
        assertTrue(rules.get("EPCheck-SECURITY-CONF-007").isPass());
        // ant 1.10.5 lies in the vulnerable range
        assertFalse(rules.get("EPCheck-SECURITY-JAR-008").isPass());
        // afterwards the application's jars are read again, not the project's
        assertNull(CheckJarInfoUtil.jarInfos.get("ant"));
    }
}
