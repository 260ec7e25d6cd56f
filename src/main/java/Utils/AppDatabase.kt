package Utils

import androidx.room.RoomDatabase

/**
 * The Room database "user_info" with its one table of the same name (entity UserInfoModel).
 * Room.databaseBuilder loads the hand-written AppDatabase_Impl, version 1.
 */
abstract class AppDatabase : RoomDatabase() {

    /**
     * The only DAO. The implementation hands out one shared instance.
     */
    abstract fun userDao(): UserInfoInterface
}
