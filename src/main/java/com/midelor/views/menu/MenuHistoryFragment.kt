/*
 * Shows HistoryManager's entries in a vertical RecyclerView, or an empty-state view when there are
 * none. The adapter keeps no copy of the list and reads the shared HistoryManager list on every
 * count and bind. Each row shows a short date, the action's label, and an icon loaded
 * asynchronously from ButtonImageCache. Tapping a row runs the action again through
 * OSManager.clickButton.
 */
package com.midelor.views.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.midelor.control.history.HistoryEntry
import com.midelor.control.history.HistoryManager
import com.midelor.databinding.FragmentMenuHistoryBinding
import com.midelor.databinding.ViewMenuHistoryEntryBinding
import com.midelor.iisdk.control.OSManager
import com.midelor.iisdk.control.mediainfo.ButtonImageCache

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat

class MenuHistoryFragment : BaseMenuFragment() {

    lateinit var binding: FragmentMenuHistoryBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMenuHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonClose.setOnClickListener { popMenuFragment() }

        // The list is checked only once, at view creation. If it is empty, no adapter is set, so
        // entries added later stay hidden until the screen is opened again.
        val hasData = HistoryManager.INSTANCE.history.isNotEmpty()
        binding.empty.visibility = if (hasData) View.GONE else View.VISIBLE
        binding.recyclerView.visibility = if (hasData) View.VISIBLE else View.GONE

        if (hasData) {
            binding.recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            binding.recyclerView.adapter = Adapter()
        }
    }

    /**
     * Keeps the row binding together with the current icon subscription, so a recycled row can
     * cancel the load it started for its previous entry.
     */
    inner class ViewHolder(var binding: ViewMenuHistoryEntryBinding) : RecyclerView.ViewHolder(binding.root) {
        // The icon load of the entry last bound here
        var imageLoad: Disposable? = null
    }

    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ViewMenuHistoryEntryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val entry: HistoryEntry = HistoryManager.INSTANCE.history[position]
            // The destructuring goes through HistoryEntry's component functions: the first
            // component is the date and the second is the action.
            val (date, action) = entry

            // The image loads on the IO scheduler and is set on the main thread. Failures are
            // ignored and leave the icon as it was. A load for the row's earlier entry is dropped.
            holder.imageLoad?.dispose()
            holder.imageLoad = ButtonImageCache.INSTANCE.getButtonImage(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ image ->
                    holder.binding.icon.setImageBitmap(image)
                }, {
                })

            // SHORT uses the default locale's compact numeric date style. A new formatter is
            // created on every bind.
            holder.binding.date.text = DateFormat.getDateInstance(DateFormat.SHORT).format(date)
            holder.binding.title.text = action.label

            holder.itemView.setOnClickListener {
                // The listener is replaced on each bind and captures this bind's action, so a
                // recycled row always runs the entry it currently shows.
                OSManager.INSTANCE.clickButton(holder.itemView.context, action)
            }
        }

        override fun getItemCount(): Int {
            return HistoryManager.INSTANCE.history.size
        }

    }

}
