/*
 * Exercises CheckReflectUtil on JDK types: findMethod by name alone or by exact parameter types,
 * and calls made on an instance or on a class given by name.
 */
package com.quaralia.check.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CheckReflectUtilTest {

    @Test
    public void findMethodByNameOrTypesThroughSuperclassesAndInterfaces() {
        // A null type array selects by name only; hashCode has no overloads, so the match is
        // unambiguous.
        Method byName = CheckReflectUtil.findMethod(ArrayList.class, "hashCode", (Class<?>[]) null);
        assertNotNull(byName);
        // Parameter types choose between add(Object) and add(int, Object).
        assertEquals(1, CheckReflectUtil.findMethod(ArrayList.class, "add", Object.class).getParameterCount());
        assertEquals(2, CheckReflectUtil.findMethod(ArrayList.class, "add", int.class, Object.class).getParameterCount());
        // stream is declared on Collection, not List, so it is found through the super-interface.
        assertNotNull(CheckReflectUtil.findMethod(List.class, "stream"));
        // Expected null: no add takes exactly String, so an assignable type does not match.
        assertNull(CheckReflectUtil.findMethod(ArrayList.class, "add", String.class));
        // A null class gives null rather than an exception.
        assertNull(CheckReflectUtil.findMethod(null, "add"));
        // a missing method of a missing class is a null call
        assertNull(CheckReflectUtil.invokeMethod(null, null));
    }

    @Test
    public void invokeByArgumentsBoxesAndMissingClassesThrowUnchecked() {
        List<String> list = new ArrayList<>();
        // The runtime argument types choose the overload: "a" picks add(Object), then 0 and "b"
        // pick add(int, Object), putting b first, hence [b, a].
        CheckReflectUtil.invokeMethodWithObjHasParame(list, "add", new Object[] {"a"});
        CheckReflectUtil.invokeMethodWithObjHasParame(list, "add", new Object[] {0, "b"});
        assertEquals("[b, a]", list.toString());
        // The explicit int type picks String.valueOf(int), giving "7".
        assertEquals("7", CheckReflectUtil.invokeStaticMethod("java.lang.String", "valueOf", new Object[] {7},
                new Class<?>[] {int.class}));
        try {
            // An unknown class name must surface as a RuntimeException.
            CheckReflectUtil.invokeStaticMethod("com.quaralia.core.dao.NoSuchDao", "getInstance", new Object[0]);
            fail();
        }
        catch (RuntimeException expected) {
            // CheckSqlUtil falls back to its own database access on this
        }
    }
}
