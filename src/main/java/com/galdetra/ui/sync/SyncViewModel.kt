/*
 * Holds the WebDAV sync settings and runs sync steps for SyncScreen. Credentials are kept in the
 * private sync preferences file, and the text fields start from them. Every network step builds
 * its client from the saved values, not from the fields. runStep moves each step to the IO
 * dispatcher and turns its returned string or exception into status. syncNow either uploads,
 * restores, reports no change, or stores a SyncConflict, which the resolve and dismiss methods
 * then clear.
 */
package com.galdetra.ui.sync

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.WarDatabase
import com.galdetra.data.repository.WarRepository
import com.galdetra.data.sync.WebDavClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Both sides of a sync whose data differ. */
data class SyncConflict(val localJson: String, val remoteJson: String)

private const val NO_SERVER = "请先填写并保存服务器地址、用户名和密码"

class SyncViewModel(app: Application) : AndroidViewModel(app) {
    val repo: WarRepository = (app as GaldeTraApplication).repository
    private val prefs = app.getSharedPreferences("sync", Context.MODE_PRIVATE)

    /**
     * The fields start from the saved values; null preferences become empty strings.
     */
    var url by mutableStateOf(prefs.getString("url", "").orEmpty())
    var user by mutableStateOf(prefs.getString("user", "").orEmpty())
    var password by mutableStateOf(prefs.getString("password", "").orEmpty())
    var status by mutableStateOf("")
        private set
    var conflict by mutableStateOf<SyncConflict?>(null)
        private set

    fun saveSettings() {
        // url and user are trimmed before saving; password is kept exactly as typed.
        prefs.edit().putString("url", url.trim()).putString("user", user.trim()).putString("password", password).apply()
        status = "已保存"
    }

    fun buildClient(): WebDavClient? {
        val savedUrl = prefs.getString("url", "").orEmpty()
        val savedUser = prefs.getString("user", "").orEmpty()
        val savedPassword = prefs.getString("password", "").orEmpty()
        // Any empty saved value gives null, which the steps report as NO_SERVER.
        return if (savedUrl.isEmpty() || savedUser.isEmpty() || savedPassword.isEmpty()) null else WebDavClient(savedUrl, savedUser, savedPassword)
    }

    /** Runs one step on Dispatchers.IO and shows its outcome (or its error) as the status. */
    private fun runStep(step: suspend () -> String) {
        // Set on the calling thread so the screen shows progress at once; the launched block later
        // overwrites it.
        status = "处理中…"
        viewModelScope.launch(Dispatchers.IO) {
            // Any Exception becomes a failure message with its text instead of ending the
            // coroutine.
            status = try { step() } catch (e: Exception) { "失败：${e.message}" }
        }
    }

    fun testConnection() = runStep {
        testConnectionResult(this)?.fold({ "连接成功" }, { "连接失败：${it.message}" }) ?: NO_SERVER
    }

    fun syncNow() = runStep {
        // Upload happens when remoteState's result is false. Otherwise the remote copy must
        // validate; it then restores into an empty local store, is skipped when fingerprints
        // match, and only otherwise becomes a conflict.
        val client = buildClient() ?: return@runStep NO_SERVER
        if (!remoteState(client).getOrThrow()) {
            uploadJson(client, syncNowJson(this)).getOrThrow()
            return@runStep "已上传"
        }
        // A missing remote body becomes an empty string, which then goes to validateJson.
        val remote = remoteJson(client).orEmpty()
        if (!validateJson(repo, remote)) return@runStep "云端数据无效"
        if (!hasLocalData(this)) {
            restoreBackup(repo, remote)
            return@runStep "已从云端恢复"
        }
        if (localFingerprint(this) == fingerprintOf(remote)) return@runStep "已是最新，无需同步"
        conflict = SyncConflict(localExportJson(this), remote)
        "本地与云端数据不同"
    }

    /** The remote data's fingerprint, taken by a repository over a scratch in-memory database. */
    private suspend fun fingerprintOf(json: String): String {
        // Each call gets a fresh in-memory database, so the remote fingerprint is taken from
        // restored rows and nothing touches the app's own database. The finally closes it even
        // when restoring throws.
        val db = Room.inMemoryDatabaseBuilder(getApplication(), WarDatabase::class.java).build()
        try {
            val scratch = WarRepository(getApplication(), db)
            restoreBackup(scratch, json)
            return remoteFingerprint(scratch)
        } finally {
            db.close()
        }
    }

    fun resolveConflictKeepLocal() {
        // Cleared before the step starts, so the dialog closes at once and a repeated tap returns
        // here with null.
        val c = conflict ?: return
        conflict = null
        runStep {
            val client = buildClient() ?: return@runStep NO_SERVER
            uploadLocal(client, c).getOrThrow()
            "已保留本地数据并上传"
        }
    }

    fun resolveConflictKeepRemote() {
        val c = conflict ?: return
        conflict = null
        runStep {
            if (!validateRemote(repo, c)) return@runStep "云端数据无效"
            // The local backup is taken before the remote data replaces local data, and its path
            // goes into the status.
            val backup = saveLocalBackup(repo, c)
            restoreRemote(repo, c)
            "已采用云端数据，本地备份：${backup.path}"
        }
    }

    fun dismissConflict() {
        // Only drops the pending choice; a later syncNow compares again and can raise the conflict
        // anew.
        conflict = null
        status = "冲突待稍后处理"
    }

    fun downloadAndRestore() = runStep {
        val client = buildClient() ?: return@runStep NO_SERVER
        val json = downloadJson(client) ?: return@runStep "云端没有备份"
        if (!isValidBackupJson(this, json)) return@runStep "云端数据无效"
        restoreBackupJson(this, json)
        "已从云端恢复"
    }
}
