/*
 * Shows a list of devices in a RecyclerView, one inflated item_device row per entry, with each
 * row's text set to that device's device_name. Binding attaches a click listener that hands the
 * row's Device to the OnDeviceClickListener given at construction, so the caller decides what a
 * pick means. The adapter holds the caller's list itself rather than a copy, so a caller that
 * changes it must notify the adapter.
 */
package com.lordafen.aepssdk.ui.authenticate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.Device

internal class DeviceAdapter(
    private val context: Context,
    private val devices: MutableList<Device>,
    private val onDeviceItemClickListener: OnDeviceClickListener
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        bindDevice(holder, position)
    }

    private fun bindDevice(holder: DeviceViewHolder, position: Int) {
        // The position is always below devices.size, because getItemCount reports the list size to
        // RecyclerView.
        val device = devices[position]
        holder.deviceNameView.text = device.device_name
        // The lambda captures this row's device at bind time, and a recycled holder gets a new
        // listener on rebind that replaces the old one.
        holder.itemView.setOnClickListener { handleItemClick(device) }
    }

    private fun handleItemClick(device: Device) {
        onDeviceItemClickListener.onDeviceClicked(device)
    }

    internal interface OnDeviceClickListener {

        fun onDeviceClicked(device: Device)
    }

    internal class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val deviceImage: ImageView = itemView.findViewById(R.id.deviceImageView)
        private val deviceName: TextView = itemView.findViewById(R.id.deviceNameTextView)

        /**
         * Gives bindDevice the name view, which is looked up once when the holder is created
         * rather than on every bind.
         */
        val deviceNameView: TextView
            get() = this.deviceName
    }
}
