/*
 * The "mine" tab: the signed-in phone and space used, and the doors to the account, security,
 * messages, shares, recycle bin, VIP, welfare, activities and settings screens, and sign-out.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.databinding.ActivityContainerBinding
import com.zalnetor.pan.databinding.FragmentMineBinding
import kotlinx.coroutines.launch

class MineFragment : Fragment() {
    /**
     * Set in onCreateView and nulled in onDestroyView. Code that can run after the view is gone
     * reads it through ?. and so does nothing then.
     */
    private var _b: FragmentMineBinding? = null

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View =
        FragmentMineBinding.inflate(i, c, false).also { _b = it }.root

    override fun onViewCreated(v: View, s: Bundle?) {
        // Returns early if the binding is already gone.
        val b = _b ?: return
        val ctx = requireContext()
        b.phoneText.text = PanSession.maskedPhone(ctx)
        // Every intent carries a "mode" extra, null unless given. Only the VIP and welfare screens
        // receive a value.
        fun open(cls: Class<*>, mode: String? = null) = b.root.context.startActivity(Intent(ctx, cls).putExtra("mode", mode))
        b.accountBtn.setOnClickListener { open(AccountActivity::class.java) }
        b.securityBtn.setOnClickListener { open(SecurityActivity::class.java) }
        b.messageBtn.setOnClickListener { open(MessagesActivity::class.java) }
        b.mySharesBtn.setOnClickListener { open(ShareActivity::class.java) }
        b.recycleBtn.setOnClickListener { open(RecycleActivity::class.java) }
        b.vipBtn.setOnClickListener { open(PayActivity::class.java, "vip") }
        b.welfareBtn.setOnClickListener { open(WelfareActivity::class.java, "welfare") }
        b.activityBtn.setOnClickListener { open(AdActivity::class.java) }
        b.settingsBtn.setOnClickListener { open(SettingsActivity::class.java) }
        b.logoutBtn.setOnClickListener {
            // Finished transfers are cleared and the session emptied before the login screen
            // opens. Finishing the host activity means back does not return to the signed-out
            // screens.
            TransferManager.clearFinished(); PanSession.clear(ctx)
            startActivity(Intent(ctx, LoginActivity::class.java)); requireActivity().finish()
        }
        loadUsage()
    }

    /** MainActivity shows and hides its tabs, so the usage is read again each time this one is shown. */
    override fun onHiddenChanged(hidden: Boolean) { if (!hidden && _b != null) loadUsage() }

    private fun loadUsage() {
        val ctx = requireContext()
        // Runs in the view's lifecycle scope, so destroying the view cancels the request.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val o = PanApi.panInfo(PanSession.accId(ctx), PanSession.token(ctx))
                val used = o.optLong("used"); val total = o.optLong("quota")
                _b?.usageText?.text = "已用 ${TransferManager.fmtSize(used)} / ${TransferManager.fmtSize(total)}"
                // Percent of quota used, rounded down: 3 GiB of 10 GiB gives 30. A zero or missing
                // quota gives 0 instead of dividing by zero.
                _b?.usageBar?.progress = if (total > 0) (used * 100 / total).toInt() else 0
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled load ends quietly instead of writing
                // the failure text.
                if (e is kotlinx.coroutines.CancellationException) throw e
                _b?.usageText?.text = "空间信息没读到"
            }
        }
    }

    /**
     * Dropping the binding lets the destroyed views be collected while the fragment instance lives
     * on.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}

/** Hosts the share list (activity_container), opened from "my shares". */
class ShareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityContainerBinding.inflate(layoutInflater); setContentView(b.root)
        // On recreation the fragment manager restores the existing ShareFragment, so adding only
        // on first creation avoids a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(b.containerHost.id, ShareFragment()).commit()
    }
}
