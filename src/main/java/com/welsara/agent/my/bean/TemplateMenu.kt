/*
 * Carries one mutable Boolean flag; being a plain class, instances compare by identity.
 */
package com.welsara.agent.my.bean

class TemplateMenu(
    var showFlag: Boolean
)
