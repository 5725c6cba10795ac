/*
 * Spinner adapter for lesson status strings. It inflates one layout for the selected value and
 * another for each drop-down row, both showing the string at that position.
 */
package app.recycler.edge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.zenmelin.dogtrainer.R
import com.scopely.fontain.views.FontTextView

class LessonStatusAdapter(
    context: Context,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lesson_status_dropdown_item, parent, false)
        val textName = view.findViewById<FontTextView>(R.id.status)
        val underline = view.findViewById<View>(R.id.underline)
        // Only the last row hides its underline, so underlines act as separators between rows.
        // With 3 statuses, positions 0 and 1 show one and position 2 does not.
        underline.visibility = if(position == count - 1) View.GONE else View.VISIBLE
        textName.text = getItem(position)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lesson_status_item, parent, false)
        view.findViewById<FontTextView>(R.id.status).text = getItem(position)
        return view
    }
}
