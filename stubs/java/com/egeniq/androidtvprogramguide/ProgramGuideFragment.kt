// Stand-in for the android-tv-program-guide library (not published as a package): shows the
// channels and schedules given to setData as simple rows, asks for the current day's guide when it
// starts, and reports a schedule's focus and click to the subclass.
package com.egeniq.androidtvprogramguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.egeniq.androidtvprogramguide.entity.ProgramGuideChannel
import com.egeniq.androidtvprogramguide.entity.ProgramGuideSchedule
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

abstract class ProgramGuideFragment<T> : Fragment() {

    enum class State { Loading, Content }

    protected var currentDate: LocalDate = LocalDate.now()
        private set

    abstract fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<T>)

    abstract fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<T>?)

    abstract fun requestingProgramGuideFor(localDate: LocalDate)

    abstract fun requestRefresh()

    abstract fun isTopMenuVisible(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.programguide_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.programguide_top_menu)!!.visibility = if (isTopMenuVisible()) View.VISIBLE else View.GONE
        setState(State.Loading)
        requestingProgramGuideFor(currentDate)
    }

    fun setState(state: State) {
        val root = view ?: return
        root.findViewById<View>(R.id.programguide_loading)!!.visibility = if (state == State.Loading) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.programguide_grid)!!.visibility = if (state == State.Content) View.VISIBLE else View.GONE
    }

    fun setData(newChannels: List<ProgramGuideChannel>, newChannelEntries: Map<String, List<ProgramGuideSchedule<T>>>, selectedDate: LocalDate) {
        currentDate = selectedDate
        val root = view ?: return
        root.findViewById<TextView>(R.id.programguide_top_menu)!!.text = selectedDate.toString()
        val rows = root.findViewById<LinearLayout>(R.id.programguide_rows)!!
        rows.removeAllViews()
        val inflater = LayoutInflater.from(root.context)
        val timeFormat = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
        for (channel in newChannels) {
            // Each channel becomes a plain row of text items in list order. The library's grid
            // instead lays programmes out along a time axis by their start and end.
            val row = inflater.inflate(R.layout.programguide_row, rows, false)
            row.findViewById<TextView>(R.id.programguide_channel_name)!!.text = channel.name
            val schedules = row.findViewById<LinearLayout>(R.id.programguide_schedules)!!
            for (schedule in newChannelEntries[channel.id].orEmpty()) {
                val item = inflater.inflate(R.layout.programguide_schedule, schedules, false) as TextView
                item.text = timeFormat.format(Instant.ofEpochMilli(schedule.startsAtMillis)) + "  " + schedule.displayTitle
                item.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onScheduleSelected(schedule) }
                item.setOnClickListener { if (schedule.isClickable) onScheduleClicked(schedule) }
                schedules.addView(item)
            }
            rows.addView(row)
        }
        rows.getChildAt(0)?.findViewById<LinearLayout>(R.id.programguide_schedules)?.getChildAt(0)?.requestFocus()
    }
}
