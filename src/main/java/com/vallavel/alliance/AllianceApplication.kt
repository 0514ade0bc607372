package com.vallavel.alliance

import android.app.Application
import com.google.firebase.FirebaseApp
import com.vallavel.alliance.sdks.cue.providers.SelroDorProvider
import com.vallavel.alliance.sdks.lava.providers.LavaProvider
import com.vallavel.alliance.sys.bootstrap.CoreModule
import timber.log.Timber

class AllianceApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CoreModule.init(this)
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        FirebaseApp.initializeApp(this)
        SelroDorProvider.init(this)
        LavaProvider.init(this)
        LavaProvider.onPostStartup(this)
    }
}
