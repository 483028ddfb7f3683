/*
 * Main menu screen. onCreate obtains MainActivityViewModel, inflates the layout, fills a
 * three-column grid with the configured menus and subscribes to two LiveData streams. A tap on the
 * authenticate entry opens AuthenticateActivity, and any other entry opens ActionActivity keyed by
 * the menu's display name. Each bank list from the view model is stored in the SDK data manager
 * and may trigger a one-time direct launch chosen by the config's directLaunch action. The state
 * stream shows or dismisses a loading dialog.
 */
package com.lordafen.aepssdk.ui.main

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.convertToMainMenu
import com.lordafen.aepssdk.ui.action.ActionActivity
import com.lordafen.aepssdk.ui.authenticate.AuthenticateActivity
import d6.AepsSdk
import f6.DividerDecoration
import h6.LoadingDialog
import base.BaseActivity
import i6.MainActivityViewModel
import j6.ViewState

class MainActivity : BaseActivity(), MenuAdapter.OnMenuItemClickListener {

    /**
     * These lookups run on first access, so nothing may touch them before setContentView in
     * onCreate.
     */
    private val close by lazy { findViewById<ImageView>(R.id.closeButton) }
    private val headerImage by lazy { findViewById<ImageView>(R.id.headerImage) }
    private val guideline by lazy { findViewById<Guideline>(R.id.guideline) }
    private val menuRecyclerView by lazy { findViewById<RecyclerView>(R.id.menuRecyclerView) }
    private lateinit var menuAdapter: MenuAdapter
    private lateinit var mainActivityViewModel: MainActivityViewModel
    /**
     * Holds only the most recently shown dialog, and DISMISS acts on that one.
     */
    private var loadingDialog: LoadingDialog? = null

    private fun showState(state: ViewState) {
        when (state) {
            ViewState.LOADING -> {
                // A fresh dialog is created for each LOADING state, and it replaces the stored
                // reference.
                loadingDialog = LoadingDialog.newInstance(
                    getString(R.string.aeps_bank_req_message)
                )
                loadingDialog?.show(supportFragmentManager, "loadingDialog")
            }
            // The safe call makes DISMISS do nothing if no LOADING state has been shown yet;
            // states other than these two are ignored.
            ViewState.DISMISS -> loadingDialog?.dismiss()
            else -> Unit
        }
    }

    private fun bindCloseButton() {
        close.setOnClickListener { onCloseClick() }
    }

    private fun onCloseClick() {
        finish()
    }

    private fun observeViewModel() {
        // This runs on every non-null bank list emission while this screen lives, and again for a
        // recreated screen. The direct launch opens its target once for the view model.
        mainActivityViewModel.banks.observe(this) {
            // A null emission is skipped, so the data manager keeps the banks it already had.
            it?.also {
                AepsSdk.dataManager().aepsBanks = ArrayList()
                AepsSdk.dataManager().aepsBanks = it
                val config = AepsSdk.dataManager().config()
                config.directLaunch?.also {
                    // The flag is set before launching, so any later bank emission finds it
                    // already true.
                    if (it.isDirectLaunch && !mainActivityViewModel.directLaunched) {
                        mainActivityViewModel.directLaunched = true
                        // Actions not listed here open no screen.
                        when (it.action) {
                            // ActionActivity receives a display string as its key, the same kind
                            // of value onMenuItemClicked passes from a tapped menu.
                            MenuAction.CASH_WITHDRAWAL -> ActionActivity.launch(this, getString(R.string.aeps_menu_withdrawal))
                            MenuAction.BALANCE_ENQUIRY -> ActionActivity.launch(this, getString(R.string.aeps_menu_enquiry))
                            MenuAction.MINI_STATEMENT -> ActionActivity.launch(this, getString(R.string.aeps_menu_mini_statement))
                            MenuAction.AUTHENTICATE -> AuthenticateActivity.start(this)
                            MenuAction.AADHAR_PAY -> ActionActivity.launch(this, getString(R.string.aeps_menu_aadhar_pay))
                            else -> Unit
                        }
                    }
                }
            }

        }

        // Both observers use this activity as lifecycle owner, so they stop when it is destroyed.
        mainActivityViewModel.state.observe(this) { showState(it) }
    }

    private fun setupMenuRecycler() {
        // The menu list is read from the SDK config each time the screen is created.
        val mainMenus = convertToMainMenu(this, AepsSdk.dataManager().config().menus)
        // Three columns, so seven menus, for example, lay out as rows of 3, 3 and 1.
        val gridLayoutManager = GridLayoutManager(this, 3)
        menuAdapter = MenuAdapter(this, mainMenus, this)
        menuRecyclerView.run {
            layoutManager = gridLayoutManager
            adapter = menuAdapter
        }

        // The decoration is added once per activity instance, because setupMenuRecycler only runs
        // from onCreate.
        menuRecyclerView.addItemDecoration(
            DividerDecoration(applicationContext, R.drawable.divider)
        )
    }

    private fun setupMenu() {
        setupMenuRecycler()
    }

    override fun onMenuItemClicked(menuName: String) {
        // Routing compares the tapped name with the localized authenticate string, so any menu
        // whose name differs from it goes to ActionActivity.
        if (menuName == getString(R.string.aeps_menu_authenticate)) {
            AuthenticateActivity.start(this)
        } else {

            ActionActivity.launch(this, menuName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is fetched first so observeViewModel has it. ViewModelProvider returns
        // the same instance after a configuration change, which is how directLaunched carries
        // over.
        mainActivityViewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)
        // Must come before setupMenu and bindCloseButton, whose lazy view lookups need the
        // inflated layout.
        setContentView(R.layout.activity_main)
        setupMenu()
        bindCloseButton()
        observeViewModel()
    }
}
