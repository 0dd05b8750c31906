package com.demo

import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.SpannedString
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pelleza.hims.tv.PrefUtils
import com.pelleza.hims.tv.R
import com.pelleza.hims.tv.StaticMemory
import com.pelleza.hims.tv.api.ChannelInfo
import com.pelleza.hims.tv.api.EpgItem
import com.pelleza.hims.tv.api.NetworkService
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog
import com.pelleza.hims.tv.widgets.CommonAlerts
import com.egeniq.androidtvprogramguide.ProgramGuideFragment
import com.egeniq.androidtvprogramguide.entity.ProgramGuideChannel
import com.egeniq.androidtvprogramguide.entity.ProgramGuideSchedule
import com.alvetor.LP
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.random.Random

/**
 * Program guide that loads the channel list and each channel's EPG from the network service
 * and shows them as [SimpleChannel] and [SimpleProgram] schedules.
 */
 class EpgFragment() : ProgramGuideFragment<EpgFragment.SimpleProgram>()
{
    companion object
    {
		private val TAG = EpgFragment::class.java.name
	}
    
	var channels : ArrayList<SimpleChannel> = arrayListOf()

    /**
     * This is an example class used to provide details such as program name, description and image for EPG schedules
     */
    data class SimpleProgram(val id: String, val description: String?, val metadata: String)

	/**
     * This is an example class used to provide details such as channel name and image for EPG channels
     */
    data class SimpleChannel(override val id: String, override val name: Spanned?, override val imageUrl: String?) : ProgramGuideChannel

    var localDate: LocalDate = LocalDate.now()

    val channelMap = mutableMapOf<String, List<ProgramGuideSchedule<SimpleProgram>>>()

    /**
     * Implement this method to handle clicks of available EPG program schedules that are showing for a currently focused on channel.
     * This method won't be triggered for selection of background spaces or unavailable programs (i.e. anywhere that isn't a program).
     *
     * @param schedule Holds an instance of your defined program class under program IF.
     */
    override fun onScheduleClicked(schedule: ProgramGuideSchedule<SimpleProgram>)
    {
        val program = schedule.program
        // Schedules without a program are logged and ignored.
        if (program == null)
        {
            Log.w(TAG, "Unable to open schedule: $program")
            return
        }

        if (schedule.isCurrentProgram)
        {
            Toast.makeText(context, "Open live player", Toast.LENGTH_LONG).show()
        }
        else
        {
            Toast.makeText(context, "Open detail page", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Implement this method to handle when a new schedule item is highlighted (e.g. partially focused on by the cursor's onscreen
     * proximity).
     *
     * @param programGuideSchedule Holds an instance of your defined program class under program IF.
     */
    override fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<SimpleProgram>?)
    {
        view?.findViewById<TextView>(R.id.programguide_detail_title)?.text = programGuideSchedule?.displayTitle
        view?.findViewById<TextView>(R.id.programguide_detail_metadata)?.text = programGuideSchedule?.program?.metadata
        view?.findViewById<TextView>(R.id.programguide_detail_description)?.text = programGuideSchedule?.program?.description
        view?.findViewById<ImageView>(R.id.programguide_detail_image)?.let {
            if (programGuideSchedule != null)
            {
                // The query value is the title's hash, so one title always requests the same URL
                // and the disk cache can reuse it.
                Glide.with(it).load("https://picsum.photos/462/240?random=" + programGuideSchedule.displayTitle.hashCode().toString())
                    .centerCrop()
                    .error(R.drawable.programguide_icon_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(it)
            }
            else
            {
                // Clears any image left from the previously selected schedule.
                Glide.with(it).clear(it)
            }
        }
    }
	
	private fun runGetChannels()
	{
		// Throws if the fragment is no longer attached to a context when this runs.
		val fragmentContext = context!!
		val ip = PrefUtils.getIpAddress(fragmentContext)
		val service = NetworkService.getInstance(ip)
		val dialog = CommonAlerts.showProgressDialog(fragmentContext, LP.tr("prepare", R.string.prepare))
		service.himsJSONApi.channelsInfos.enqueue(object : Callback<ChannelInfo.ChannelInfoArray>
		{
			override fun onResponse(call: Call<ChannelInfo.ChannelInfoArray>, response: Response<ChannelInfo.ChannelInfoArray>)
			{
				// Hidden before the body is checked, so an empty body still dismisses the dialog.
				CommonAlerts.hideProgressDialog(dialog)
				val item = response.body()
				
				if (item != null)
				{
					// Stored before updateChannelsList, which reads the list back from
					// StaticMemory.
					StaticMemory.instance().channelsItems = item
					updateChannelsList()
				}
				else
				{
					CommonAlerts.showSimpleAlert(fragmentContext, "getChannelsInfos failed by: " + NetworkService.formatError(response))
				}
			}
	
			override fun onFailure(call: Call<ChannelInfo.ChannelInfoArray>, t: Throwable)
			{
				CommonAlerts.hideProgressDialog(dialog)
				
				CommonAlerts.showSimpleAlert(fragmentContext, "getChannelsInfos failed by: " + t.message)
			}
		})
	}

    /**
     * Reloads the channel list and the EPG of every channel for [localDate].
     */
    override fun requestingProgramGuideFor(localDate: LocalDate)
	{
		this.localDate = localDate
		runGetChannels()
	}
	
	fun updateChannelsList()
	{
		// Stays Loading until the update timer fires after the last channel EPG response, or after
		// the timer delay when there are no channels.
		setState(State.Loading)
		
		// Both collections are emptied first so channels from an earlier load are not shown beside
		// the new ones.
		channels.clear()
		channelMap.clear()
		for (item in StaticMemory.instance().channelsItems)
		{
			val channel  = SimpleChannel(item.id, SpannedString(item.name), item.icon)
			channels.add(channel)
			runRequestForGetChannel(channel, localDate)
		}
		if (channels.isEmpty()) updateTimerInit()
	}
	
	private fun runRequestForGetChannel(simpleChannel: SimpleChannel, localDate: LocalDate)
	{
		val ip = PrefUtils.getIpAddress(context)
		val service = NetworkService.getInstance(ip)
		val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
		service.himsJSONApi.getChannelEpg(simpleChannel.id, localDate.format(dateFormatter)).enqueue(object : Callback<EpgItem.EpgItemsArray>
		{
			override fun onResponse(call: Call<EpgItem.EpgItemsArray>, response: Response<EpgItem.EpgItemsArray>)
			{
				val item = response.body()
				
				if (item != null)
				{
					onOneChannelEpgUpdated(simpleChannel, item)
					// Only a host of type ActivityChannelsCatalog is notified of the update.
					if(activity is ActivityChannelsCatalog)	(activity as ActivityChannelsCatalog).onUserUiAction()
				}
				else
				{
					// A missing body shows an alert and leaves this channel out of channelMap.
					CommonAlerts.showSimpleAlert(context, "getChannelEpg failed by: " + NetworkService.formatError(response))
					updateTimerInit()
				}
			}
			
			override fun onFailure(call: Call<EpgItem.EpgItemsArray>, t: Throwable)
			{
				CommonAlerts.showSimpleAlert(context, "getChannelEpg failed by: " + t.message)
				updateTimerInit()
			}
		})
	}
	
	private fun onOneChannelEpgUpdated(simpleChannel: SimpleChannel, epgItemsArray : EpgItem.EpgItemsArray)
	{
		val list = mutableListOf<ProgramGuideSchedule<SimpleProgram>>()
		for (epgItem in epgItemsArray)
		{
			// fromAt and toAt are epoch seconds placed in the device's default zone, so the HH:mm
			// metadata shows local time.
			val startTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(epgItem.fromAt), ZoneId.systemDefault())
			val endTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(epgItem.toAt), ZoneId.systemDefault())
			list.add(createSchedule(simpleChannel, epgItem, startTime, endTime))
		}
		// A later response for the same channel id replaces its earlier list.
		channelMap[simpleChannel.id] = list
		
		// The guide is shown once no further channel EPG arrives within the timer delay
		updateTimerInit()
	}
	
	fun allChannelsLoaded()
	{
		// Passes every channel, including those whose EPG never arrived; channelMap holds entries
		// only for channels that returned a body.
		setData(channels, channelMap, localDate)
		setState(State.Content)
	}

	/**
	 * Quiet period in milliseconds after the last channel EPG response before the guide is shown.
	 */
	internal val updateTimerDelay = 1000L
	/**
	 * Bound to the main looper, so the update task and setData run on the UI thread.
	 */
	@Volatile internal var updateTimerHandler: Handler = Handler(Looper.getMainLooper())
	@Volatile internal var updateTask: Runnable = Runnable {
		try {
			allChannelsLoaded()
		}
		catch (ex: Throwable) {
		}
	}
	
	private fun updateTimerInit() {
		// Removing before reposting makes this a debounce: each channel EPG arrival pushes the
		// guide display back, so it runs 1000 ms after the last response. A failed channel EPG
		// pushes it back too, so the guide shows even when none succeeds.
		updateTimerHandler.removeCallbacks(updateTask)
		updateTimerHandler.postDelayed(updateTask, updateTimerDelay)
	}
	
	
	
    /**
     * Creates a [ProgramGuideSchedule] with value defined for all its properties.
     * A list of these per channel is passed to [setData].
     */
    private fun createSchedule(channel: SimpleChannel, epgItem: EpgItem, startTime: ZonedDateTime, endTime: ZonedDateTime) : ProgramGuideSchedule<SimpleProgram>
    {
        // Random id in 0 until 100000; the program's id is the same number as a string, e.g. 4217
        // gives "4217".
        val scheduleId = Random.nextLong(100000)
		// Produces text such as "Starts at 09:05" in the start time's zone.
		val metaData = DateTimeFormatter.ofPattern("'Starts at' HH:mm").format(startTime)
        return ProgramGuideSchedule.createScheduleWithProgram<SimpleProgram>(scheduleId, startTime.toInstant(), endTime.toInstant(), true, epgItem.title, SimpleProgram("$scheduleId", epgItem.description, metaData))
    }

    /**
     * This provides an example of creating a [ProgramGuideSchedule] for a particular [SimpleChannel]
     * with a fixed example description.
     */
    private fun createTestSchedule(channel: SimpleChannel, scheduleName: String, startTime: ZonedDateTime, endTime: ZonedDateTime) : ProgramGuideSchedule<SimpleProgram>
    {
        val scheduleId = Random.nextLong(100000)
		val metaData = DateTimeFormatter.ofPattern("'Starts at' HH:mm").format(startTime)
        return ProgramGuideSchedule.createScheduleWithProgram<SimpleProgram>(scheduleId, startTime.toInstant(), endTime.toInstant(), true, scheduleName, SimpleProgram("$scheduleId", "This is an example description for the programme. This description is taken from the SimpleProgram class, " +
                "so by using a different class, you could easily modify the demo to use your own class", metaData))
    }

    /**
     * Handles on-demand refreshes by reloading the guide for the current date.
     */
    override fun requestRefresh()
    {
        requestingProgramGuideFor(currentDate)
    }

    /**
     * Hides the default top menu bar.
     */
    override fun isTopMenuVisible(): Boolean
    {
        return false
    }
}
