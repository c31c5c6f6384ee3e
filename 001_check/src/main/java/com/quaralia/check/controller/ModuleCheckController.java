/*
 * Audits the framework's module setup and returns its findings as JSON on two request paths.
 * listIllegalModule loads every module for the running framework version and, through checkModule,
 * records each module whose URL names a list page without its companion pages. It also reports
 * either subscribe-tree page that no module URL names. listIllegalModuleRelation walks the module
 * tree down from the empty code through checkModuleRelation and compares the role, user and OU
 * grants of each parent and child pair. A child granted to anyone the parent is not gets recorded.
 * Each handler first replaces the result list field that its helpers then append to.
 */
package com.quaralia.check.controller;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.model.CheckFrameModule;
import com.quaralia.check.model.CheckFrameModuleRight;
import com.quaralia.check.model.CheckFrameOu;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckFrameModuleService;
import com.quaralia.check.service.CheckFrameOuService;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

@CheckController
@CheckRequestMapping("/modulecheck")
public class ModuleCheckController extends BaseController
{
    /**
     * Set to true by checkModule as soon as any non-empty module URL contains the subscribe-module
     * tree page. listIllegalModule reads it only after checkModule returns, to decide whether to
     * report that page as absent.
     */
    private boolean existSubscribeModuleTree = false;
    /**
     * The same flag for the department-level subscribe tree page under the sub folder. It is set
     * in the same loop and read the same way.
     */
    private boolean existSubSubscribeModuleTree = false;

    /**
     * Findings of the page check. listIllegalModule replaces it with an empty list before
     * checkModule appends to it, and then serializes it to the response.
     */
    private List<ModuleCheck> illegalModules;
    /**
     * Findings of the parent and child rights check. listIllegalModuleRelation replaces it before
     * the recursive walk and checkModuleRight appends to it. Until the first such reset the field
     * is null, so the walk must only be started from that handler.
     */
    private List<ModuleRightCheck> illegalModuleRights;

    /**
     * Allow-type values stored on module right records. getRightMap uses them as switch labels and
     * as the keys of the map it builds, and compareRightMap reads the same keys back. Switch
     * labels need compile-time constants, which these static final strings are.
     */
    public static final String AccessToUser = "User";
    public static final String AccessToOu = "Ou";
    public static final String AccessToRole = "Role";

    /**
     * Runs the page check and then adds one entry with an empty module code for each
     * subscribe-tree page that checkModule saw in no module URL. For example, if no URL contains
     * the sub subscribe tree path, the result gains one extra entry labelled as department
     * management module subscription, built with the fourth constructor argument "add".
     */
    @CheckRequestMapping("/listIllegalModule")
    @CheckResponseBody
    public String listIllegalModule(HttpServletRequest request) throws Exception {
        // A fresh list on each call, so findings from an earlier request are not returned again.
        illegalModules = new ArrayList<ModuleCheck>();
        checkModule(request);
        // These tests run only after checkModule has scanned every module, because any one URL may
        // set either flag.
        if (!existSubscribeModuleTree) {
            illegalModules.add(new ModuleCheck("模块订阅", "",
                    "framemanager/orga/uiset/menu/module/subscribemodule/subscribemoduletree", "add"));
        }
        if (!existSubSubscribeModuleTree) {
            illegalModules.add(new ModuleCheck("部门管理-模块订阅", "",
                    "framemanager/orga/uiset/menu/module/sub/subsubscribemoduletree", "add"));
        }
        // fastjson renders an empty list as an empty JSON array, which is what the caller gets
        // when there are no findings.
        return JSON.toJSONString(illegalModules);
    }

    /**
     * Starts the rights walk from the empty code. checkModuleRelation compares nothing at that
     * level, so only pairs below the top-level modules are checked.
     */
    @CheckRequestMapping("/listIllegalModuleRelation")
    @CheckResponseBody
    public String listIllegalModuleRelation(HttpServletRequest request) throws Exception {
        illegalModuleRights = new ArrayList<>();
        checkModuleRelation("", request);
        return JSON.toJSONString(illegalModuleRights);
    }

    /**
     * Fetches all modules for the current framework version and tests each URL against one of two
     * rule tables, chosen by version. Within a table the rules form an else-if chain keyed on a
     * list page. A URL is judged by the first list page it contains, and no later rule runs for
     * it. A module with an empty URL is skipped entirely, including for the subscribe-tree flags.
     */
    private void checkModule(HttpServletRequest request) {
        List<CheckFrameModule> modules = null;
        String curVersion = CheckVersionUtil.getFrameVersion();
        modules = new CheckFrameModuleService().listAllModule(request, curVersion);
        // A null module list leaves the result list empty and the flags at their initial false.
        // listIllegalModule then reports both subscribe pages as absent.
        if (modules == null) {
            return;
        }
        for (CheckFrameModule module : modules) {
            if (CheckStringUtil.isNotEmpty(module.getModuleUrl())) {
                // The subscribe-tree tests use framemanager paths and sit outside the version
                // branches, so they run on every version for every non-empty URL.
                if (module.getModuleUrl().contains(
                        "framemanager/orga/uiset/menu/module/subscribemodule/subscribemoduletree")) {
                    existSubscribeModuleTree = true;
                }
                if (module.getModuleUrl().contains(
                        "framemanager/orga/uiset/menu/module/sub/subsubscribemoduletree")) {
                    existSubSubscribeModuleTree = true;
                }
                // This table checks pages under frame/. It applies when the version is in the
                // range "9.3.0-" and not in "9.3.0", as CheckJarInfoUtil evaluates them. A version
                // in neither this range nor "9.3.0+" gets no page rule at all.
                if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
                        && !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
                    // containsPage is used instead of contains because the companion page name is
                    // a prefix of the list page. The string
                    // "frame/uiset/menu/module/framemodulelist" contains
                    // "frame/uiset/menu/module/framemodule", so contains would pass on the list
                    // page alone.
                    if (module.getModuleUrl().contains("frame/uiset/menu/module/framemodulelist")) {
                        if (!containsPage(module.getModuleUrl(), "frame/uiset/menu/module/framemodule")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/uiset/menu/module/framemodulelist;frame/uiset/menu/module/framemodule"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/uiset/menu/module/modulerightmanagerlist")) {
                        // A plain contains is enough here, because settingallowtoall is not a
                        // substring of modulerightmanagerlist and cannot be matched by the list
                        // page itself.
                        if (!module.getModuleUrl().contains("frame/uiset/menu/module/settingallowtoall")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/uiset/menu/module/modulerightmanagerlist;frame/uiset/menu/module/settingallowtoall."));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/uiset/menu/module/framemoduleauth")) {
                        // One companion page is required, the OU accreditation page. A URL with
                        // framemoduleauth but without accredittoou is reported with both paths.
                        if (!module.getModuleUrl().contains("frame/uiset/menu/module/accredittoou")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/uiset/menu/module/framemoduleauth;frame/uiset/menu/module/accredittoou"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/service/servicelist")) {
                        // All six service pages must be present, and the negated conjunction
                        // records the module when any one is missing. Take a URL holding
                        // servicelist, serviceadd and serviceedit only: the first two tests pass,
                        // servicemethodlist fails, and the module is reported with all seven
                        // paths.
                        if (!(module.getModuleUrl().contains("frame/sysconf/service/serviceadd")
                                && module.getModuleUrl().contains("frame/sysconf/service/serviceedit")
                                && module.getModuleUrl().contains("frame/sysconf/service/servicemethodlist")
                                && module.getModuleUrl().contains("frame/sysconf/service/servicemethodadd")
                                && module.getModuleUrl().contains("frame/sysconf/service/servicemethodedit") && module
                                        .getModuleUrl().contains("frame/sysconf/service/servicemethodright"))) {
                            // The reported string names the list page first and then every page
                            // the rule expects, joined by semicolons, whichever of them were
                            // actually missing.
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/sysconf/service/servicelist;frame/sysconf/service/serviceedit;frame/sysconf/service/serviceadd;frame/sysconf/service/servicemethodlist;frame/sysconf/service/servicemethodadd;frame/sysconf/service/servicemethodedit;frame/sysconf/service/servicemethodright"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/uiset/menu/module/sub/subframemodulelist")) {
                        // containsPage again, since subframemodule is a prefix of
                        // subframemodulelist. The earlier non-sub rules cannot capture a URL
                        // naming only sub pages: their paths put the page name right after
                        // module/, while sub pages have /sub/ in between.
                        if (!containsPage(module.getModuleUrl(), "frame/uiset/menu/module/sub/subframemodule")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/uiset/menu/module/sub/subframemodulelist;frame/uiset/menu/module/sub/subframemodule"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/uiset/menu/module/sub/submodulerightmanagerlist")) {
                        // A plain substring test is enough here, because subsettingallowtoall does
                        // not occur inside submodulerightmanagerlist.
                        if (!module.getModuleUrl().contains("frame/uiset/menu/module/sub/subsettingallowtoall")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/uiset/menu/module/sub/submodulerightmanagerlist;frame/uiset/menu/module/sub/subsettingallowtoall"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/uiset/menu/module/sub/subframemoduleauth")) {
                        // Mirrors the non-sub authorisation rule for the sub folder. It is reached
                        // only if no earlier list page in the chain matched this URL.
                        if (!module.getModuleUrl().contains("frame/uiset/menu/module/sub/subaccredittoou")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/uiset/menu/module/sub/subframemoduleauth;frame/uiset/menu/module/sub/subaccredittoou"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/orga/ou/frameoulist")) {
                        // Both the add and edit OU pages are required. Missing either one records
                        // the module with all three paths.
                        if (!(module.getModuleUrl().contains("frame/orga/ou/frameouadd") && module.getModuleUrl()
                                .contains("frame/orga/ou/frameouedit"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/orga/ou/frameoulist;frame/orga/ou/frameouadd;frame/orga/ou/frameouedit"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/orga/user/frameuserlist")) {
                        // The user list needs five companion pages: add, edit, USB key setting,
                        // secretary info and user role setting. One absent page is enough to
                        // report all six paths.
                        if (!(module.getModuleUrl().contains("frame/orga/user/frameuseradd")
                                && module.getModuleUrl().contains("frame/orga/user/frameuseredit")
                                && module.getModuleUrl().contains("frame/orga/user/usbkeyset")
                                && module.getModuleUrl().contains("frame/orga/user/settingsecretaryinfo") && module
                                    .getModuleUrl().contains("frame/orga/user/settinguserrole"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/orga/user/frameuserlist;frame/orga/user/frameuseradd;frame/orga/user/frameuseredit;frame/orga/user/usbkeyset;frame/orga/user/settingsecretaryinfo;frame/orga/user/settinguserrole"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/orga/role/framerolelist")) {
                        // The role list needs both the role type list and the role user setting
                        // page before the module passes.
                        if (!(module.getModuleUrl().contains("frame/orga/role/frameroletypelist") && module
                                .getModuleUrl().contains("frame/orga/role/roleuserset"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/orga/role/framerolelist;frame/orga/role/frameroletypelist;frame/orga/role/roleuserset"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/mis/tableinfo/tablebasicinfolist")) {
                        // Ten companion pages are required for the table info list. A single
                        // missing one records the module with all eleven paths.
                        if (!(module.getModuleUrl().contains("frame/mis/tableinfo/tablebasicinfoadd")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablestructlist")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablebasicinfoedit")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/systemstructconfiglist")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablefieldrelationconfiglist")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablerightconfiglist")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablestructrightconfiglist")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablestructadd")
                                && module.getModuleUrl().contains("frame/mis/tableinfo/tablerightconfigmanage") && module
                                    .getModuleUrl().contains("frame/mis/tableinfo/tablestructrightconfigmanage"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/mis/tableinfo/tablebasicinfolist;frame/mis/tableinfo/tablebasicinfoadd;frame/mis/tableinfo/tablestructlist;frame/mis/tableinfo/tablebasicinfoedit;frame/mis/tableinfo/systemstructconfiglist;frame/mis/tableinfo/tablefieldrelationconfiglist;frame/mis/tableinfo/tablerightconfiglist;frame/mis/tableinfo/tablestructrightconfiglist;frame/mis/tableinfo/tablestructadd;frame/mis/tableinfo/tablerightconfigmanage;frame/mis/tableinfo/tablestructrightconfigmanage"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/code/codemainlist")) {
                        // The code list needs the transfer, items and item level pages. Missing
                        // any of the three reports all four paths.
                        if (!(module.getModuleUrl().contains("frame/sysconf/code/codemaintransfer")
                                && module.getModuleUrl().contains("frame/sysconf/code/codeitemslist") && module
                                    .getModuleUrl().contains("frame/sysconf/code/codeitemlevlist"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/sysconf/code/codemainlist;frame/sysconf/code/codemaintransfer;frame/sysconf/code/codeitemslist;frame/sysconf/code/codeitemlevlist"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/systemparameters/frameconfiglist")) {
                        // frameconfig is a prefix of frameconfiglist, hence containsPage rather
                        // than contains.
                        if (!containsPage(module.getModuleUrl(), "frame/sysconf/systemparameters/frameconfig")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "frame/sysconf/systemparameters/frameconfiglist;frame/sysconf/systemparameters/frameconfig"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/workingday/workingday")) {
                        // The festival page lives in a different folder from the working-day
                        // pages, but it is still required alongside workingtime for this module to
                        // pass.
                        if (!(module.getModuleUrl().contains("frame/sysconf/workingday/workingtime") && module
                                .getModuleUrl().contains("frame/sysconf/festival/festival"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/sysconf/workingday/workingday;frame/sysconf/workingday/workingtime;frame/sysconf/festival/festival"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/sharding/frameshardinglist")) {
                        // The sharding list needs both its add and edit pages. Either one absent
                        // reports all three paths.
                        if (!(module.getModuleUrl().contains("frame/sysconf/sharding/frameshardingadd") && module
                                .getModuleUrl().contains("frame/sysconf/sharding/frameshardingedit"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/sysconf/sharding/frameshardinglist;frame/sysconf/sharding/frameshardingadd;frame/sysconf/sharding/frameshardingedit"));
                        }
                    }

                    else if (module.getModuleUrl().contains("frame/sysconf/taskmanager/taskmessage/frametaskmsglist")) {
                        // Mixes both kinds of test. frametaskmsg needs containsPage because it is
                        // a prefix of frametaskmsglist, while the trigger list page is matched as
                        // a plain substring.
                        if (!(containsPage(module.getModuleUrl(), "frame/sysconf/taskmanager/taskmessage/frametaskmsg") && module
                                .getModuleUrl()
                                .contains("frame/sysconf/taskmanager/tasktrigger/frametasktriglistpage"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "frame/sysconf/taskmanager/taskmessage/frametaskmsglist;frame/sysconf/taskmanager/taskmessage/frametaskmsg;frame/sysconf/taskmanager/tasktrigger/frametasktriglistpage"));
                        }
                    }
                }
                else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
                    // This table mirrors the one above with the same pages under framemanager/.
                    // OU, user and role pages move under orga/orga, and the table, code,
                    // parameter, working-day, sharding and task pages move under metadata. It
                    // applies when the version is in the "9.3.0+" range and the first branch did
                    // not apply.
                    if (module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/framemodulelist")) {
                        // Prefix case again: framemodule is the start of framemodulelist, so only
                        // containsPage tells the two apart.
                        if (!containsPage(module.getModuleUrl(), "framemanager/orga/uiset/menu/module/framemodule")) {
                            illegalModules
                                    .add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                            "framemanager/orga/uiset/menu/module/framemodulelist;framemanager/orga/uiset/menu/module/framemodule"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/modulerightmanagerlist")) {
                        // A plain substring test suffices, since settingallowtoall does not occur
                        // inside modulerightmanagerlist.
                        if (!module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/settingallowtoall")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/uiset/menu/module/modulerightmanagerlist;framemanager/orga/uiset/menu/module/settingallowtoall"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/framemoduleauth")) {
                        // Requires the OU accreditation page next to the module authorisation
                        // page, as in the older table.
                        if (!module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/accredittoou")) {
                            illegalModules.add(new ModuleCheck(module.getModuleName(), module.getModuleCode(),
                                    "framemanager/orga/uiset/menu/module/framemoduleauth;framemanager/orga/uiset/menu/module/accredittoou"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/service/servicelist")) {
                        // Same six-page service rule as the older table. A URL missing any one of
                        // them is reported with all seven framemanager paths.
                        if (!(module.getModuleUrl().contains("framemanager/orga/service/serviceadd")
                                && module.getModuleUrl().contains("framemanager/orga/service/serviceedit")
                                && module.getModuleUrl().contains("framemanager/orga/service/servicemethodlist")
                                && module.getModuleUrl().contains("framemanager/orga/service/servicemethodadd")
                                && module.getModuleUrl().contains("framemanager/orga/service/servicemethodedit") && module
                                        .getModuleUrl().contains("framemanager/orga/service/servicemethodright"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/service/servicelist;framemanager/orga/service/serviceedit;framemanager/orga/service/serviceadd;framemanager/orga/service/servicemethodlist;framemanager/orga/service/servicemethodadd;framemanager/orga/service/servicemethodedit;framemanager/orga/service/servicemethodright"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/sub/subframemodulelist")) {
                        // containsPage, because subframemodule is a prefix of subframemodulelist
                        // under the sub folder.
                        if (!containsPage(module.getModuleUrl(), "framemanager/orga/uiset/menu/module/sub/subframemodule")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/uiset/menu/module/sub/subframemodulelist;framemanager/orga/uiset/menu/module/sub/subframemodule"));
                        }
                    }

                    else if (module.getModuleUrl()
                            .contains("framemanager/orga/uiset/menu/module/sub/submodulerightmanagerlist")) {
                        // Only the sub allow-to-all page is required for the sub right manager
                        // list.
                        if (!module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/sub/subsettingallowtoall")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/uiset/menu/module/sub/submodulerightmanagerlist;framemanager/orga/uiset/menu/module/sub/subsettingallowtoall"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/sub/subframemoduleauth")) {
                        // The sub authorisation page requires the sub OU accreditation page.
                        if (!module.getModuleUrl().contains("framemanager/orga/uiset/menu/module/sub/subaccredittoou")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/uiset/menu/module/sub/subframemoduleauth;framemanager/orga/uiset/menu/module/sub/subaccredittoou"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/orga/ou/frameoulist")) {
                        // Add and edit OU pages under orga/orga are both required.
                        if (!(module.getModuleUrl().contains("framemanager/orga/orga/ou/frameouadd") && module
                                .getModuleUrl().contains("framemanager/orga/orga/ou/frameouedit"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/orga/ou/frameoulist;framemanager/orga/orga/ou/frameouadd;framemanager/orga/orga/ou/frameouedit"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/orga/user/frameuserlist")) {
                        // Five companion user pages are required. One missing page reports all six
                        // paths.
                        if (!(module.getModuleUrl().contains("framemanager/orga/orga/user/frameuseradd")
                                && module.getModuleUrl().contains("framemanager/orga/orga/user/frameuseredit")
                                && module.getModuleUrl().contains("framemanager/orga/orga/user/usbkeyset")
                                && module.getModuleUrl().contains("framemanager/orga/orga/user/settingsecretaryinfo") && module
                                        .getModuleUrl().contains("framemanager/orga/orga/user/settinguserrole"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/orga/user/frameuserlist;framemanager/orga/orga/user/frameuseradd;framemanager/orga/orga/user/frameuseredit;framemanager/orga/orga/user/usbkeyset;framemanager/orga/orga/user/settingsecretaryinfo;framemanager/orga/orga/user/settinguserrole"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/orga/orga/role/framerolelist")) {
                        // Role type list and role user setting pages are both required for the
                        // role list.
                        if (!(module.getModuleUrl().contains("framemanager/orga/orga/role/frameroletypelist") && module
                                .getModuleUrl().contains("framemanager/orga/orga/role/roleuserset"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/orga/orga/role/framerolelist;framemanager/orga/orga/role/frameroletypelist;framemanager/orga/orga/role/roleuserset"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/mis/tableinfo/tablebasicinfolist")) {
                        // All ten table info companion pages under metadata must appear. The first
                        // failing test ends the evaluation, and the module is reported with all
                        // eleven paths.
                        if (!(module.getModuleUrl().contains("framemanager/metadata/mis/tableinfo/tablebasicinfoadd")
                                && module.getModuleUrl()
                                        .contains("framemanager/metadata/mis/tableinfo/tablestructlist")
                                && module.getModuleUrl()
                                        .contains("framemanager/metadata/mis/tableinfo/tablebasicinfoedit")
                                && module.getModuleUrl()
                                        .contains("framemanager/metadata/mis/tableinfo/systemstructconfiglist")
                                && module.getModuleUrl()
                                        .contains("framemanager/metadata/mis/tableinfo/tablefieldrelationconfiglist")
                                && module.getModuleUrl()
                                        .contains("framemanager/metadata/mis/tableinfo/tablerightconfiglist")
                                && module
                                        .getModuleUrl()
                                        .contains(
                                                "framemanager/metadata/mis/tableinfo/tablestructrightconfiglist")
                                && module.getModuleUrl().contains("framemanager/metadata/mis/tableinfo/tablestructadd") && module
                                    .getModuleUrl()
                                    .contains("framemanager/metadata/mis/tableinfo/tablerightconfigmanage")
                                && module
                                        .getModuleUrl()
                                        .contains(
                                                "framemanager/metadata/mis/tableinfo/tablestructrightconfigmanage"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/mis/tableinfo/tablebasicinfolist;framemanager/metadata/mis/tableinfo/tablebasicinfoadd;framemanager/metadata/mis/tableinfo/tablestructlist;framemanager/metadata/mis/tableinfo/tablebasicinfoedit;framemanager/metadata/mis/tableinfo/systemstructconfiglist;framemanager/metadata/mis/tableinfo/tablefieldrelationconfiglist;framemanager/metadata/mis/tableinfo/tablerightconfiglist;framemanager/metadata/mis/tableinfo/tablestructrightconfiglist;framemanager/metadata/mis/tableinfo/tablestructadd;framemanager/metadata/mis/tableinfo/tablerightconfigmanage;framemanager/metadata/mis/tableinfo/tablestructrightconfigmanage"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/code/codemainlist")) {
                        // The code list needs its transfer, items and item level pages under
                        // metadata.
                        if (!(module.getModuleUrl().contains("framemanager/metadata/code/codemaintransfer")
                                && module.getModuleUrl().contains("framemanager/metadata/code/codeitemslist") && module
                                    .getModuleUrl().contains("framemanager/metadata/code/codeitemlevlist"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/code/codemainlist;framemanager/metadata/code/codemaintransfer;framemanager/metadata/code/codeitemslist;framemanager/metadata/code/codeitemlevlist"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/systemparameters/frameconfiglist")) {
                        // frameconfig is a prefix of frameconfiglist, hence containsPage.
                        if (!containsPage(module.getModuleUrl(), "framemanager/metadata/systemparameters/frameconfig")) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/systemparameters/frameconfiglist;framemanager/metadata/systemparameters/frameconfig"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/workingday/workingday")) {
                        // The festival page under metadata/festival is required along with
                        // workingtime under metadata/workingday.
                        if (!(module.getModuleUrl().contains("framemanager/metadata/workingday/workingtime") && module
                                .getModuleUrl().contains("framemanager/metadata/festival/festival"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/workingday/workingday;framemanager/metadata/workingday/workingtime;framemanager/metadata/festival/festival"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/sharding/frameshardinglist")) {
                        // Sharding add and edit pages are both required.
                        if (!(module.getModuleUrl().contains("framemanager/metadata/sharding/frameshardingadd") && module
                                .getModuleUrl().contains("framemanager/metadata/sharding/frameshardingedit"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/sharding/frameshardinglist;framemanager/metadata/sharding/frameshardingadd;framemanager/metadata/sharding/frameshardingedit"));
                        }
                    }

                    else if (module.getModuleUrl().contains("framemanager/metadata/taskmanager/taskmessage/frametaskmsglist")) {
                        // As in the older table, frametaskmsg is checked with containsPage and the
                        // trigger list page with a plain substring test.
                        if (!(containsPage(module.getModuleUrl(), "framemanager/metadata/taskmanager/taskmessage/frametaskmsg") && module
                                .getModuleUrl()
                                .contains("framemanager/metadata/taskmanager/tasktrigger/frametasktriglistpage"))) {
                            illegalModules
                                    .add(new ModuleCheck(
                                            module.getModuleName(),
                                            module.getModuleCode(),
                                            "framemanager/metadata/taskmanager/taskmessage/frametaskmsglist;framemanager/metadata/taskmanager/taskmessage/frametaskmsg;framemanager/metadata/taskmanager/tasktrigger/frametasktriglistpage"));
                        }
                    }
                }
            }
        }
    }

    /**
     * 模块地址中是否有该页面：页面路径后紧跟字母或数字时是另一个页面，如framemodulelist不算framemodule
     */
    private static boolean containsPage(String moduleUrl, String page) {
        // Pattern.quote makes the slashes and any other regex characters in the path literal, and
        // the negative lookahead also rejects a following underscore. find scans every occurrence.
        // In "x/frameconfiglist;x/frameconfig" the first hit is followed by 'l' and fails, while
        // the second is followed by the end of input and succeeds. A hit followed by ';', '.' or
        // '?' counts as well.
        return Pattern.compile(Pattern.quote(page) + "(?![A-Za-z0-9_])").matcher(moduleUrl).find();
    }

    /**
     * Depth-first walk. For each module the service lists for the given code, the module is
     * compared against that code when the code is non-empty, and then the walk recurses with the
     * module's own code. It ends at codes for which the service returns an empty list. The
     * framework version is re-read at each level, and a null version stops that level without
     * checking anything.
     */
    private void checkModuleRelation(String parentModuleCode, HttpServletRequest request) throws Exception {
        String curVersion = CheckVersionUtil.getFrameVersion();
        if (curVersion == null) {
            return;
        }
        List<CheckFrameModule> modulelist = null;
        modulelist = new CheckFrameModuleService().listModuleByCode(parentModuleCode, null, null, 0, request,
                curVersion);
        for (CheckFrameModule module : modulelist) {
            // At the top level the code is the empty string, so top-level modules have no parent
            // to compare against and are only recursed into.
            if (CheckStringUtil.isNotEmpty(parentModuleCode)) {
                checkModuleRight(parentModuleCode, module.getModuleCode(), request);
            }
            // Recursion happens for every module whether or not its own pair check failed, so a
            // violation deeper down is still found beneath one already reported.
            checkModuleRelation(module.getModuleCode(), request);
        }
    }

    /**
     * Loads both modules by code and compares their grants unless the parent is open to everyone.
     * When the child's grants reach beyond the parent's, it returns false and records a
     * ModuleRightCheck carrying both codes and both names.
     */
    private boolean checkModuleRight(String parentModuleCode, String moduleCode, HttpServletRequest request) {
        boolean result = true;
        String curVersion = CheckVersionUtil.getFrameVersion();
        CheckFrameModule parentModule = null;
        CheckFrameModuleService frameModuleService = new CheckFrameModuleService();
        parentModule = frameModuleService.getModuleByCode(parentModuleCode, request, curVersion);
        CheckFrameModule module = frameModuleService.getModuleByCode(moduleCode, request, curVersion);
        // 父模块对所有人开放时，不再比较子模块权限
        if (frameModuleService.checkModuleIsAllowToAll(parentModule.getModuleGuid(), null)) {
            return result;
        }

        // Both maps are built fresh from the stored rights on each call, so compareSet can add
        // into the parent's sets without affecting anything outside this call.
        Map<String, Set<String>> parentRightMap = getRightMap(parentModule.getModuleGuid());
        Map<String, Set<String>> rightMap = getRightMap(module.getModuleGuid());
        result = compareRightMap(parentRightMap, rightMap);
        if (!result) {
            illegalModuleRights.add(new ModuleRightCheck(parentModuleCode, parentModule.getModuleName(), moduleCode,
                    module.getModuleName()));
        }
        return result;
    }

    /**
     * Checks roles, then users, then OUs, and stops at the first kind that fails. Roles and users
     * must form a subset of the parent's set. A child OU may instead sit below an OU the parent
     * grants, which is found by climbing the OU parent chain.
     */
    private boolean compareRightMap(Map<String, Set<String>> parentRightMap, Map<String, Set<String>> rightMap) {
        boolean result = true;
        result = compareSet(parentRightMap.get(AccessToRole), rightMap.get(AccessToRole));
        if (result) {
            result = compareSet(parentRightMap.get(AccessToUser), rightMap.get(AccessToUser));
        }
        if (result) {
            // A child with no OU grants passes. A child with OU grants passes only if the parent
            // grants at least one OU, because with no parent OU set there is nothing to climb to,
            // which the else branch covers.
            if (rightMap.get(AccessToOu) != null) {
                if (parentRightMap.get(AccessToOu) != null) {
                    Set<String> parentOuSet = parentRightMap.get(AccessToOu);
                    Set<String> ouSet = rightMap.get(AccessToOu);
                    for (String ouGuid : ouSet) {
                        // Each OU, and each step up its chain, is looked up through a new service
                        // instance.
                        CheckFrameOu ou = new CheckFrameOuService().getOuByOuGuid(ouGuid);
                        // 逐级向上查找，直到遇到父模块已授权的部门或顶级部门
                        while (!parentOuSet.contains(ouGuid) && CheckStringUtil.isNotEmpty(ou.getParentOuGuid())
                                && !parentOuSet.contains(ou.getParentOuGuid())) {
                            // Example: the parent grants OU A, and the child grants C, whose
                            // parent is B, whose parent is A. The loop moves from C to B and stops
                            // because B's parent A is in the set. B's parent is not empty, so the
                            // test below passes.
                            ou = new CheckFrameOuService().getOuByOuGuid(ou.getParentOuGuid());
                        }
                        // An OU the parent grants itself is covered. Otherwise an empty parent here
                        // means the climb reached a top-level OU without meeting a parent-granted
                        // OU. The child's OU grant is then treated as wider than the parent's.
                        if (!parentOuSet.contains(ouGuid) && CheckStringUtil.isEmpty(ou.getParentOuGuid())) {
                            // The first uncovered OU ends the loop, so the remaining child OUs are
                            // not looked up.
                            result = false;
                            break;
                        }
                    }
                }
                else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * A missing child set passes whatever the parent holds, and a child set with no parent set
     * fails. When both exist, the child's entries are added into the parent set, and any growth
     * means the child has an entry the parent lacks. Parent {r1, r2} and child {r2, r3} give a
     * union of size 3 against 2, so the result is false. The parent set is left holding the union.
     */
    private boolean compareSet(Set<String> parentSet, Set<String> set) {
        boolean result = true;
        if (parentSet == null && set != null) {
            result = false;
        }
        else if (parentSet != null && set != null) {
            int size = parentSet.size();
            parentSet.addAll(set);
            if (parentSet.size() > size) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Groups the module's right records by allow type into a map from "Role", "Ou" or "User" to
     * the set of allowTo values. A key appears only when at least one record of that type exists,
     * which is why compareRightMap and compareSet treat a missing key as no grants of that kind.
     * Duplicate allowTo values collapse in the set, and records of any other allow type are
     * ignored.
     */
    private Map<String, Set<String>> getRightMap(String moduleGuid) {
        List<CheckFrameModuleRight> rightList = new CheckFrameModuleService().getModuleRightListByModuleGuid(moduleGuid,
                null);
        Map<String, Set<String>> rightMap = new HashMap<String, Set<String>>();
        for (CheckFrameModuleRight moduleRight : rightList) {
            switch (moduleRight.getAllowType()) {
            case AccessToRole:
                // The first record of a type creates its set, and later records of the same type
                // add to it. The two other cases follow the same pattern.
                if (rightMap.get(AccessToRole) == null) {
                    Set<String> roleSet = new HashSet<>();
                    roleSet.add(moduleRight.getAllowTo());
                    rightMap.put(AccessToRole, roleSet);
                }
                else {
                    rightMap.get(AccessToRole).add(moduleRight.getAllowTo());
                }
                break;
            case AccessToOu:
                if (rightMap.get(AccessToOu) == null) {
                    Set<String> ouSet = new HashSet<>();
                    ouSet.add(moduleRight.getAllowTo());
                    rightMap.put(AccessToOu, ouSet);
                }
                else {
                    rightMap.get(AccessToOu).add(moduleRight.getAllowTo());
                }
                break;
            case AccessToUser:
                if (rightMap.get(AccessToUser) == null) {
                    Set<String> userSet = new HashSet<>();
                    userSet.add(moduleRight.getAllowTo());
                    rightMap.put(AccessToUser, userSet);
                }
                else {
                    rightMap.get(AccessToUser).add(moduleRight.getAllowTo());
                }
                break;
            default:
                break;
            }
        }
        return rightMap;
    }
}
