/*
 * Drives the settings list and the actions its rows trigger. The base list fragment builds the
 * list from createListView and createAdapter. createAdapter is also the only place the lateinit
 * adapter gets its value, so the save step in onValueClicked depends on it having run first. Row
 * callbacks navigate (store page, notifications screen, body params), open a privacy policy URL
 * taken from string resources, or show a dialog: a single-choice language list or a number picker.
 * The picker dialog writes the chosen number to mySettings and refreshes only the row that was
 * clicked.
 */
package workout.fitness.health.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import kotlinx.android.synthetic.main.dialog_view_number_picker.view.*
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost
import workout.fitness.health.adapter.SettingsAdapter
import workout.fitness.health.adapter.SettingsItem
import workout.fitness.health.adapter.SettingsListener
import workout.fitness.health.views.BodyParamsPicker

/**
 *
 * Settings fragment handles the UI for managing the settings.
 */
class SettingsFragment : BaseListFragment(),
        SettingsListener, BodyParamsPicker.Listener {
    override fun onRateUsClicked() {
        navigationListener?.openStorePage()
    }

    override fun onReminderClicked() {
        activityNavigator?.navigate(NavigationHost.Screen.NOTIFICATIONS, null)
    }

    override fun onHealthParamsClicked() {
        activityNavigator?.navigateToBodyParams()
    }

    override fun createListView(): RecyclerView {
        return view!!.findViewById(R.id.recycler_list)

    }

    override fun onOurPrivacyPolicyClicked() {
        val url = getString(R.string.url_our_privacy_policy)
        openUrl(url)
    }

    override fun onAppodealPrivacyPolicyClicked() {
        val url = getString(R.string.url_appodeal_privacy_policy)
        openUrl(url)
    }

    override fun onChooseLanguageClicked() {
        val ctx = context
        // Without a context the tap is ignored and no dialog appears.
        if (ctx != null) {
            MaterialDialog(ctx).show {
                listItemsSingleChoice(R.array.list_languages,
                        selection = { dialog, index, text -> })
            }
        }
    }

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // SettingsAdapter receives this fragment as its listener together with mySettings, the
        // same settings object onValueClicked reads and writes, so a saved value shows once its
        // row is rebound.
        adapter = SettingsAdapter(this, mySettings)
        return adapter
    }

    override val layoutResId = R.layout.fragment_list_with_button
    lateinit var adapter: SettingsAdapter


    override fun onArgumentsPresent() {

    }

    override fun onNoArguments() {
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        view!!.findViewById<RecyclerView>(R.id.recycler_list)
                .setBackgroundColor(resources.getColor(R.color.list_background))
        // The shared list-with-button layout carries a start button, which this screen hides by
        // setting it to GONE.
        val startButton = view!!.findViewById<Button>(R.id.btn_start)
        startButton.visibility = View.GONE


    }

    override fun onValueClicked(meta: SettingsItem, position: Int) {
        // Example: with minValue 5, defaultValue 30 and nothing stored, the picker spans 5 to 30
        // and opens at 30. After choosing 12 and saving, 12 is stored, and the next open starts at
        // 12.
        val ctx = context ?: return
        // Use the standard inflater to render our picker layout
        val pickerView = layoutInflater.inflate(R.layout.dialog_view_number_picker,
                null) as LinearLayout

        val picker = pickerView.number_picker_horizontal
        // The picker range comes from minValue up to defaultValue, and the same two values fill
        // the dialog title, so the title always shows the range the picker allows.
        picker.minValue = meta.minValue
        picker.maxValue = meta.defaultValue
        // The stored value is read under meta.subtitle with meta.defaultValue as the fallback when
        // nothing has been saved yet.
        picker.value = mySettings.getSettingInt(meta.subtitle, meta.defaultValue)
        MaterialDialog(ctx)
                .title(text = getString(R.string.template_time_picker_title,
                        getString(meta.titleRes), meta.minValue, meta.defaultValue))
                .customView(null, pickerView,
                        false)
                .positiveButton(R.string.button_titles_save) {
                    mySettings.putSettingInt(meta.subtitle,
                            pickerView.number_picker_horizontal.value)
                    // Only the clicked row is rebound, so that row shows the new setting. Cancel
                    // stores nothing.
                    adapter.notifyItemChanged(position)
                }
                .negativeButton(R.string.button_titles_cancel)
                .show()

    }

    override fun scrollToTop() {}

    override fun readArguments(arg: Bundle?) {}
}
