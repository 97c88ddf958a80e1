package by.pribevia.cctv.ui.player.timeline

/**
 * Интерфейс для взаимодействия с таймером обновления таймлайна в режиме просмотра трансляции
 */
interface LiveTimeCallback {
    /**
     * Функция остановки обновления времени
     */
    fun stopTimeLive()

    /**
     * Функция запуска обновления времени
     */
    fun startHandlerAndChangeDateLive()
}
