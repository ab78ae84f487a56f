/*
 * Popup kinds, such as update, notice, agent states and page jump.
 */
package com.zx.permission_interception

enum class PopType {
    UPDATE,
    NOTICE,
    AGENT_AUTH,
    AGENT_WAIT,
    AGENT_FAKE,
    AGENT_FAIL,
    AGENT_DOUBLE,
    AGENT_COST,
    PAGE_JUMP,
}
