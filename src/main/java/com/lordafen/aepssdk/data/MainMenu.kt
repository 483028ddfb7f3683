package com.lordafen.aepssdk.data

import android.content.Context

/** One menu tile: its label and the name of its icon drawable. */
data class MainMenu(
    val name: String,
    val drawable: String
)

/** The menu tiles for [menus], in the same order, labelled from the string resources. */
fun convertToMainMenu(context: Context, menus: List<MenuAction>): MutableList<MainMenu> =
    menus.mapTo(ArrayList()) { MainMenu(context.getString(it.label), it.icon) }
