package com.lordafen.aepssdk.util.config

import com.lordafen.aepssdk.data.MenuAction

/**
 * When [isDirectLaunch] is true the menu opens [action] as soon as the bank list has loaded.
 */
class DirectLaunch(
    val isDirectLaunch: Boolean,
    val action: MenuAction
)
