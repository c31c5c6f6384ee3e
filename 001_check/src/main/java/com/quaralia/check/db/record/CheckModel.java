/*
 * Base for entity classes that keep column values in an insertion-ordered map, matching names
 * without regard to case. set and every typed getter resolve names through findKey, so setting
 * "NAME" after "name" overwrites the existing key rather than adding a second one. find runs SQL
 * on the configuration that DbKit resolves for the concrete subclass. It then copies each result
 * row's columns into a fresh instance, built through that subclass's no-argument constructor.
 */
package com.quaralia.check.db.record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体基类：按列名存取属性（不区分大小写），并按 SQL 查询本类的实例。
 * 使用 DbKit 为本类登记的数据源配置，未登记时使用主配置。
 *
 * @param <M> 实体类
 */
public abstract class CheckModel<M extends CheckModel<M>> {

    /**
     * Keys keep the spelling that first created them; later spellings reach that key only through
     * findKey.
     */
    private final Map<String, Object> attrs = new LinkedHashMap<>();

    /**
     * 设置属性，已有同名（不区分大小写）属性时覆盖它
     *
     * @param attr  列名
     * @param value 值
     * @return this
     */
    @SuppressWarnings("unchecked")
    public M set(String attr, Object value) {
        attrs.put(findKey(attr), value);
        return (M) this;
    }

    public String getStr(String attr) {
        Object value = attrs.get(findKey(attr));
        return value == null ? null : value.toString();
    }

    public Integer getInt(String attr) {
        Object value = attrs.get(findKey(attr));
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Narrowing conversion: a Long 4294967297 gives 1, and a Double 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        // Any other type is parsed from its trimmed text, so "12 " gives 12, while "1.5" or "abc"
        // throws NumberFormatException.
        return Integer.valueOf(value.toString().trim());
    }

    public Long getLong(String attr) {
        Object value = attrs.get(findKey(attr));
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        // Narrowing conversion, so a Double 2.9 gives 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }

    /**
     * 取布尔属性：数字非 0 为 true，字符串 "1" 或 "true" 为 true
     */
    public Boolean getBoolean(String attr) {
        Object value = attrs.get(findKey(attr));
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Decided on intValue, so 0.5 counts as false, and so does a Long 4294967296, whose
            // low 32 bits are zero.
            return ((Number) value).intValue() != 0;
        }
        String str = value.toString().trim();
        // Any other text, including "yes" or "", gives false rather than null.
        return "1".equals(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * 查询本类的实例
     *
     * @param sql SQL
     * @return 实例列表，每行一个新实例
     */
    @SuppressWarnings("unchecked")
    public List<M> find(String sql) {
        // Uses the subclass's own registered configuration and falls back to the main one; DbPro
        // throws IllegalStateException when neither exists.
        List<CheckRecord> records = new DbPro(DbKit.getConfig(getClass())).find(sql);
        List<M> result = new ArrayList<>();
        try {
            for (CheckRecord record : records) {
                // The concrete subclass needs a callable no-argument constructor; otherwise the
                // reflective failure is rethrown as RuntimeException.
                CheckModel<?> model = getClass().getDeclaredConstructor().newInstance();
                // Column labels are copied as the query gave them, so the row's spelling becomes
                // the key spelling that findKey later matches against.
                model.attrs.putAll(record.getColumns());
                result.add((M) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * 已有属性中与 attr 大小写无关相同的键，没有时为 attr 本身
     */
    private String findKey(String attr) {
        // The exact match is tried first, so the common case skips the linear scan over all keys.
        if (attrs.containsKey(attr)) {
            return attr;
        }
        for (String key : attrs.keySet()) {
            if (key != null && key.equalsIgnoreCase(attr)) {
                return key;
            }
        }
        return attr;
    }
}
