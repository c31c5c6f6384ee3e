/*
 * Pairs an HTTP method string with a request path, with hashing and equality over both fields so
 * an instance can serve as a map key. hashCode mixes the two fields with the prime 59 and uses 43
 * for a null field. equals additionally needs all four strings on both sides to pass
 * CheckStringUtil.isNotEmpty.
 */
package com.quaralia.check.mvc;

import com.quaralia.check.util.CheckStringUtil;

/**
 * PathInfo为请求路径 增加一个get和post类型
 * 
 */
public class PathInfo {
    private String httpMethod;
    private String httpPath;

    public PathInfo(String httpMethod, String httpPath) {
        this.httpMethod = httpMethod;
        this.httpPath = httpPath;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    protected boolean canEqual(Object other) {
        return other instanceof PathInfo;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // With both fields null the result is (1*59+43)*59+43 = 6061.
        result = result * PRIME + (this.httpMethod == null ? 43 : this.httpMethod.hashCode());
        return result * PRIME + (this.httpPath == null ? 43 : this.httpPath.hashCode());
    }

    @Override
    public String toString() {
        return "PathInfo(httpMethod=" + getHttpMethod() + ", httpPath=" + getHttpPath() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof PathInfo)) {
            return false;
        } else {
            PathInfo other = (PathInfo) obj;
            // Asks the other object whether it accepts this one, so a subclass that narrows
            // canEqual keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                String method = other.getHttpMethod();
                String path = other.getHttpPath();

                // If isNotEmpty rejects any of the four strings, the result is false even when
                // both sides hold the same values; only the identity check above can return true
                // for such an instance.
                if (CheckStringUtil.isNotEmpty(method) && CheckStringUtil.isNotEmpty(path)
                        && CheckStringUtil.isNotEmpty(this.httpMethod) && CheckStringUtil.isNotEmpty(this.httpPath)) {
                    if (this.httpMethod.equals(method) && this.httpPath.equals(path)) {
                        return true;
                    } else
                        return false;
                }
                return false;

            }
        }
    }
}
