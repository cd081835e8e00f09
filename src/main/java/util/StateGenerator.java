/*
 * Produces a random UUID as 32 hex characters, hyphens removed.
 */
package util;

import java.util.UUID;

/** 微信登录的 state：每次请求一个随机值，回应时核对。 */
public class StateGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
