package by.pribevia.cctv.ui.player.zoom

/**
 * интерфейс для взаймодействия с зумом на всех плеерах
 */
interface ShowCameraControllerCallback {
    /**
     * функция показа управления камерой
     */
    fun onShowCameraController()
}
