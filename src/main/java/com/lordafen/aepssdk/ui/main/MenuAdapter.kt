/*
 * Lays out MainMenu entries as item_menu rows. Each row shows the menu's name and an icon that is
 * looked up by drawable name when the row is bound. A tap forwards only the menu's name string to
 * OnMenuItemClickListener, so the listener must tell entries apart by that text. The adapter keeps
 * the list it was given rather than a copy, so changes to that list show up only after the adapter
 * is notified.
 */
package com.lordafen.aepssdk.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.MainMenu

class MenuAdapter(
    private val context: Context,
    private val menus: MutableList<MainMenu>,
    private val onMenuItemClickListener: OnMenuItemClickListener
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    override fun getItemCount(): Int = menus.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        bindMenu(holder, position)
    }

    private fun bindMenu(holder: MenuViewHolder, position: Int) {
        val menu = menus[position]
        // getIdentifier finds the drawable by its name string within this package and returns 0
        // when no drawable has that name.
        val iconId = context.resources.getIdentifier(menu.drawable, "drawable", context.packageName)
        holder.menuImageView.setImageResource(iconId)
        holder.menuNameView.text = menu.name
        // Each bind replaces the click listener, so a recycled holder reports the menu now at its
        // position.
        holder.itemView.setOnClickListener { handleItemClick(menu) }
    }

    private fun handleItemClick(menu: MainMenu) {
        onMenuItemClickListener.onMenuItemClicked(menu.name)
    }

    interface OnMenuItemClickListener {

        /**
         * The listener receives the display name, not the position or the MainMenu object, so two
         * menus with equal names cannot be told apart here.
         */
        fun onMenuItemClicked(menuName: String)
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val menuImage: ImageView = itemView.findViewById(R.id.menuImage)
        private val menuName: TextView = itemView.findViewById(R.id.menuName)

        /**
         * Both views are found once when the holder is created and are reused across binds.
         */
        val menuImageView: ImageView
            get() = this.menuImage

        val menuNameView: TextView
            get() = this.menuName
    }
}
