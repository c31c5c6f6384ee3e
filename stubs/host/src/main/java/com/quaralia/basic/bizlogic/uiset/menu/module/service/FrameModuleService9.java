/*
 * Stand-in for the host framework (not part of the tool): menu modules and their grants from
 * frame_module and frame_moduleright, as of framework 9.3.0. The stand-in keeps no grants per base
 * unit, so baseOuGuid selects nothing.
 */
package com.quaralia.basic.bizlogic.uiset.menu.module.service;

import com.quaralia.database.jdbc.FrameJdbc;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModuleRight;

import java.util.List;

public class FrameModuleService9 {

    private static final String MODULES = "select * from frame_module";

    /** All modules, hidden ones included. */
    public List<FrameModule> listAllModule() {
        return FrameJdbc.query(MODULES + " order by modulecode", FrameModule::new);
    }

    /** The modules one level below the parent code ("" for the top level); showType and level select nothing. */
    public List<FrameModule> listModuleByCode(String parentModuleCode, String baseOuGuid, String showType, int level) {
        String parent = parentModuleCode == null ? "" : parentModuleCode;
        return FrameJdbc.query(MODULES + " where modulecode like ? and char_length(modulecode) = ? order by modulecode",
                FrameModule::new, parent + "%", parent.length() + 4);
    }

    /** The module, or null when there is none. */
    public FrameModule getFrameModuleByCode(String moduleCode) {
        List<FrameModule> modules = FrameJdbc.query(MODULES + " where modulecode = ?", FrameModule::new, moduleCode);
        return modules.isEmpty() ? null : modules.get(0);
    }

    public List<FrameModuleRight> getModuleRightListByModuleGuid(String moduleGuid, String baseOuGuid) {
        return FrameJdbc.query("select * from frame_moduleright where moduleguid = ?", FrameModuleRight::new,
                moduleGuid);
    }

    /** Whether the module is granted to all. */
    public boolean checkModuleIsAllowToAll(String moduleGuid, String baseOuGuid) {
        return !FrameJdbc.query("select 1 from frame_moduleright where moduleguid = ? and allowtype = 'All'",
                rs -> rs.getInt(1), moduleGuid).isEmpty();
    }

    /** Nothing to release: no connection is kept between calls. */
    public void close() {
    }
}
