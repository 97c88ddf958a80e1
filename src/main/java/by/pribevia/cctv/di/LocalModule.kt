/*
 * Builds the local storage chain: one LocalDatabase made from the Context, its LocalDao, and a
 * LocalManager that wraps that DAO.
 */
package by.pribevia.cctv.di

import android.content.Context

import by.pribevia.cctv.local.LocalDao
import by.pribevia.cctv.local.LocalDatabase
import by.pribevia.cctv.local.LocalManager

import dagger.Module
import dagger.Provides

import javax.inject.Inject
import javax.inject.Singleton

@Module
class LocalModule @Inject constructor() {
    /**
     * Scoped as a singleton, so every DAO comes from one shared database.
     */
    @Provides
    @Singleton
    fun provideLocalDatabase(context: Context): LocalDatabase =
        LocalDatabase.getInstance(context)

    @Provides
    fun provideLocalDao(localDatabase: LocalDatabase): LocalDao =
        localDatabase.getLocalDao()

    /**
     * Unscoped: each injection builds a new LocalManager, though all of them sit on the same
     * database.
     */
    @Provides
    fun provideLocalManager(localDao: LocalDao): LocalManager =
        LocalManager(localDao)
}
