/*
 * Shows the shared QuoteItem rows in a RecyclerView, with each row's layout taken from its
 * viewType. onCreateViewHolder picks the layout, onBindViewHolder fills in only video rows, and a
 * tap on a video row goes back to the hosting CategoryActivity.
 */
package app.home.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.godstatus.R
import com.calvolia.samrajya.godstatus.activity.CategoryActivity
import com.calvolia.samrajya.godstatus.utilsfile.QuoteItem

// View type 1 is a video row that calls back onVideoClick, view type 2 a plain ad placeholder row.
class LatestAdapter(private val context: Context, private val list: ArrayList<QuoteItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = list[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than 1 gets the ad row, including QuoteItem's default of 0.
        val layout = if (viewType == 1) R.layout.row_video else R.layout.row_ads
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (list[position].viewType == 1) {
            (holder.itemView as TextView).text = list[position].videoDispName
            // The context must be a CategoryActivity or the tap fails on the cast; the position
            // passed is the one bound here.
            holder.itemView.setOnClickListener { (context as CategoryActivity).onVideoClick(position) }
        }
    }
}
