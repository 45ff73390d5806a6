/*
 * Shows cards for other apps in this fragment, filled from a one-time read of the "more" node in
 * Firebase Realtime Database. onViewCreated looks up the card views, then the listener keeps
 * published Android entries for other packages in moreModelItems and binds each entry to the card
 * fixed by its id. A card's download button opens showDownloadDialog. That dialog launches the app
 * if it is installed and otherwise opens its store page. The listener checks isAdded because the
 * read may finish after the fragment has left its activity.
 */
package com.ralterel.advancewebmail.ui.moreapp

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ralterel.advancewebmail.activity.Utils
import com.ralterel.advancewebmail.ui.R

class MoreFragment : Fragment() {

    /**
     * Filled only inside onDataChange, and then read by the loop that binds entries to cards.
     */
    val moreModelItems = ArrayList<Utils.MoreModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout holds the five app cards whose views are looked up below.
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These text views are looked up once here and captured by the listener closure, which
        // runs later.
        val tv_rad = view.findViewById<TextView>(R.id.radio_app_desc)
        val tr_name=view.findViewById<TextView>(R.id.radio_name)
        val pp_des = view.findViewById<TextView>(R.id.palmpin_app_desc)
        val pp_name = view.findViewById<TextView>(R.id.palmpin_name)
        val sm_des =view.findViewById<TextView>(R.id.sendme_app_desc)
        val sm_name = view.findViewById<TextView>(R.id.sendme_name)
        val lite_des =view.findViewById<TextView>(R.id.lite_app_desc)
        val lite_name = view.findViewById<TextView>(R.id.lite_name)
        val gen_des = view.findViewById<TextView>(R.id.gen_app_desc)
        val gen_name = view.findViewById<TextView>(R.id.gen_name)


        // The default database instance is used, read at the child "more".
        val mRootRef = FirebaseDatabase.getInstance().reference
        val reference = mRootRef.child("more")
        // A single-value listener fires once with the current data and then detaches, so later
        // database changes don't rebind the cards.
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The callback arrives asynchronously. Without this check, requireContext below
                // would throw IllegalStateException on a detached fragment.
                if (!isAdded) return
                // Each direct child of "more" is mapped to a MoreModel. getValue returns null for
                // a child with no value, and those children are skipped.
                for (ds in dataSnapshot.children) {
                    val model = ds.getValue(Utils.MoreModel::class.java)
                    if (model != null) {
                        // The comparison is exact and case-sensitive, so a platform value such as
                        // "android" is dropped.
                        if (model.platform == "Android") {
                            // Keeps only published Android entries for a package other than this
                            // app's own.
                            if (model.isPublished && requireContext().packageName != model.packageName) {
                                moreModelItems.add(model)
                            }
                        }
                    }
                }
                // Each id from 1 to 5 selects one fixed card. For example, an entry with id 3
                // fills the palmpin name, description and download button. Entries with other ids
                // match no branch and are ignored. If two entries share an id, the later one
                // overwrites the texts and the click listener.
                for (moreModel in moreModelItems) {
                    if (moreModel.id == 1) {
                        if (moreModel.isPublished) {
                            view.findViewById<View>(R.id.radio_app).visibility = View.VISIBLE
                            tv_rad.setText(moreModel.desc)
                            tr_name.setText(moreModel.name)
                            view.findViewById<View>(R.id.radio_download).setOnClickListener {
                                // The lambda captures this entry, so each button opens its own
                                // package, with the card's own drawable as the dialog icon.
                                showDownloadDialog(requireContext(), moreModel.packageName, moreModel.name, moreModel.downloadMsg,R.drawable.app_radio)
                            }
                        } else {
                            view.findViewById<View>(R.id.radio_app).visibility = View.GONE
                        }
                    }

                    if (moreModel.id == 2) {
                        if (moreModel.isPublished) {
                            view.findViewById<View>(R.id.sendme_app).visibility = View.VISIBLE
                            sm_des.setText(moreModel.desc)
                            sm_name.setText(moreModel.name)
                            view.findViewById<View>(R.id.sendme_download).setOnClickListener {
                                showDownloadDialog(requireContext(), moreModel.packageName, moreModel.name, moreModel.downloadMsg,R.drawable.app_sendme)
                            }
                        } else {
                            view.findViewById<View>(R.id.sendme_app).visibility = View.GONE
                        }
                    }
                    if (moreModel.id == 3) {
                        if (moreModel.isPublished) {
                            view.findViewById<View>(R.id.palmpin_app).visibility = View.VISIBLE
                            pp_des.setText(moreModel.desc)
                            pp_name.setText(moreModel.name)
                            view.findViewById<View>(R.id.palmpin_download).setOnClickListener {
                                showDownloadDialog(requireContext(), moreModel.packageName, moreModel.name, moreModel.downloadMsg,R.drawable.app_palmpin)
                            }
                        }
                        else {
                            view.findViewById<View>(R.id.palmpin_app).visibility = View.GONE
                        }
                    }
                    if (moreModel.id == 4) {
                        if (moreModel.isPublished) {
                            view.findViewById<View>(R.id.lite_app).visibility = View.VISIBLE
                            lite_des.setText(moreModel.desc)
                            lite_name.setText(moreModel.name)
                            view.findViewById<View>(R.id.lite_download).setOnClickListener {
                                showDownloadDialog(requireContext(), moreModel.packageName, moreModel.name, moreModel.downloadMsg,R.drawable.app_lite)
                            }
                        }
                        else {
                            view.findViewById<View>(R.id.lite_app).visibility = View.GONE
                        }
                    }
                    if (moreModel.id == 5) {
                        if (moreModel.isPublished) {
                            view.findViewById<View>(R.id.gen_app).visibility = View.VISIBLE
                            gen_des.setText(moreModel.desc)
                            gen_name.setText(moreModel.name)
                            view.findViewById<View>(R.id.gen_download).setOnClickListener {
                                showDownloadDialog(requireContext(), moreModel.packageName, moreModel.name, moreModel.downloadMsg,R.drawable.app_gen)
                            }
                        }
                        else {
                            view.findViewById<View>(R.id.gen_app).visibility = View.GONE
                        }
                    }
                }

            }
            // A failed or cancelled read is ignored, and the cards stay as the layout inflated
            // them.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })



    }
    /**
     * Asks whether to open the app packageName, with appName as the dialog title and downloadMsg as
     * the message.
     */
    private fun showDownloadDialog(context: Context, packageName: String, appName: String, downloadMsg: String,icon:Int) {
        // The dialog has no tracked lifecycle: it is built and shown directly with the given
        // context.
        val builder = AlertDialog.Builder(context)
        builder.setIcon(icon)
        builder.setTitle(appName)
        builder.setMessage(downloadMsg)
        builder.setPositiveButton("yes") { dialog, which ->
            try {
                val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                    ?: Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=$packageName")
                    }
                // NEW_TASK keeps the start valid even if the context passed in is not an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(launchIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Google Play Market not found!", Toast.LENGTH_LONG).show()
            }
        }
        // "No" only dismisses the dialog and starts nothing.
        builder.setNegativeButton("no") { dialogInterface, i -> dialogInterface.dismiss() }
        builder.show()
    }
}
