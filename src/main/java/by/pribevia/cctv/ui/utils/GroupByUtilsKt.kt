package by.pribevia.cctv.ui.utils

import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.EventGroupData
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import java.util.Calendar

// группируем события по выбранной сортировке
fun groupBySort(listEvents: ArrayList<VideocontrolEvent>): ArrayList<EventGroupData> {

    // An unset or unknown sort key falls back to grouping by creation date.
    return when (prefs.chosenSortMarks) {

        // пo дате и времени начала события
        "from" -> {
            sortByDateFrom(listEvents)
        }

        // пo дате создания события
        "created_at" -> {
            sortByDateCreated(listEvents)
        }

        // пo имени метки
        "title" -> {
            sortByNameMark(listEvents)
        }

        // пo имени камеры
        "camera_name" -> {
            sortByNameCamera(listEvents)
        }

        else -> {
            sortByDateCreated(listEvents)
        }
    }
}

// пo дате создания события
private fun sortByDateCreated(listEvents: ArrayList<VideocontrolEvent>): ArrayList<EventGroupData> {
    val sortedlistMark = arrayListOf<EventGroupData>()
    val list = arrayListOf<VideocontrolEvent>()
    var listParrent = arrayListOf<VideocontrolEvent>()
    // Grouping starts with today's server-formatted date, so leading events from today join a
    // group labelled with that string.
    var dateParrent: String = setCalendarServer(Calendar.getInstance())
    var dateChild = ""

    // Only consecutive events with the same key are merged, so the list must already be ordered by
    // that key. Dates A, B, A give three groups, not two.
    listEvents.forEach { event ->
        dateChild =
            event.created_at ?: ""

        if (dateChild.isNotEmpty()) {

            try {
                // сравниваем дату итема с датой группы
                // если они совпадают, то добавляем в массив с этой датой
                if (compareDatesServerFromUtcWithoutTime(dateChild, dateParrent)) {
                    listParrent.add(event)

                } else {

                    // если дата не совпадает, то
                    // создаем группу
                    if (listParrent.isNotEmpty())
                        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

                    // и очищаем массив родителя
                    listParrent = arrayListOf()

                    // потом запихиваем сюда итем с новой датой
                    // он станет родителем группы
                    listParrent.add(event)
                    // The new group is labelled with the raw string of its first event. Later
                    // events are compared against that string.
                    dateParrent = dateChild
                }

            } catch (ex: Exception) {
                // кидаем в группу без даты
                ex.printStackTrace()
                list.add(event)
            }

        } else {
            // кидаем в группу без даты
            list.add(event)
        }

    }

    if (listParrent.isNotEmpty())
        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

    if (list.isNotEmpty())
        // Events without a date always form the last group, with an empty label.
        sortedlistMark.add(EventGroupData("", list))

    return sortedlistMark
}

// пo дате и времени начала события
private fun sortByDateFrom(listEvents: ArrayList<VideocontrolEvent>): ArrayList<EventGroupData> {
    val sortedlistMark = arrayListOf<EventGroupData>()
    val list = arrayListOf<VideocontrolEvent>()
    var listParrent = arrayListOf<VideocontrolEvent>()
    var dateParrent: String = setCalendarServer(Calendar.getInstance())
    var dateChild = ""

    listEvents.forEach { event ->
        dateChild =
            event.fromLocal ?: ""

        if (dateChild.isNotEmpty()) {

            try {
                // сравниваем дату итема с датой группы
                // если они совпадают, то добавляем в массив с этой датой
                if (compareDatesServerWithoutTime(dateChild, dateParrent)) {
                    listParrent.add(event)

                } else {

                    // если дата не совпадает, то
                    // создаем группу
                    if (listParrent.isNotEmpty())
                        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

                    // и очищаем массив родителя
                    listParrent = arrayListOf()

                    // потом запихиваем сюда итем с новой датой
                    // он станет родителем группы
                    listParrent.add(event)
                    dateParrent = dateChild
                }

            } catch (ex: Exception) {
                // кидаем в группу без даты
                ex.printStackTrace()
                list.add(event)
            }

        } else {
            // кидаем в группу без даты
            list.add(event)
        }

    }

    if (listParrent.isNotEmpty())
        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

    if (list.isNotEmpty())
        sortedlistMark.add(EventGroupData("", list))

    return sortedlistMark
}

// пo имени метки
private fun sortByNameMark(listEvents: ArrayList<VideocontrolEvent>): ArrayList<EventGroupData> {
    val sortedlistMark = arrayListOf<EventGroupData>()
    val list = arrayListOf<VideocontrolEvent>()
    var listParrent = arrayListOf<VideocontrolEvent>()
    // The label starts empty, so the first titled event always opens a new group.
    var dateParrent = ""
    var dateChild = ""

    listEvents.forEach { event ->
        // группируем по первой букве имени метки
        dateChild =
            (event.title?.firstOrNull()?.uppercaseChar() ?: "").toString()

        if (dateChild.isNotEmpty()) {

            try {
                // сравниваем имя итема с именем группы
                // если они совпадают, то добавляем в массив этой группы
                if (dateChild == dateParrent) {
                    listParrent.add(event)

                } else {

                    // если имя не совпадает, то
                    // создаем группу
                    if (listParrent.isNotEmpty())
                        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

                    // и очищаем массив родителя
                    listParrent = arrayListOf()

                    // потом запихиваем сюда итем с новым именем
                    // он станет родителем группы
                    listParrent.add(event)
                    dateParrent = dateChild
                }

            } catch (ex: Exception) {
                // кидаем в группу без имени
                ex.printStackTrace()
                list.add(event)
            }

        } else {
            // кидаем в группу без имени
            list.add(event)
        }

    }

    if (listParrent.isNotEmpty())
        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

    if (list.isNotEmpty())
        sortedlistMark.add(EventGroupData("", list))

    return sortedlistMark
}

// пo имени камеры
private fun sortByNameCamera(listEvents: ArrayList<VideocontrolEvent>): ArrayList<EventGroupData> {
    val sortedlistMark = arrayListOf<EventGroupData>()
    val list = arrayListOf<VideocontrolEvent>()
    var listParrent = arrayListOf<VideocontrolEvent>()
    var dateParrent = ""
    var dateChild = ""

    listEvents.forEach { event ->
        dateChild =
            event.camera?.name ?: ""

        if (dateChild.isNotEmpty()) {

            try {
                // сравниваем имя итема с именем группы
                // если они совпадают, то добавляем в массив этой группы
                if (dateChild == dateParrent) {
                    listParrent.add(event)

                } else {

                    // если имя не совпадает, то
                    // создаем группу
                    if (listParrent.isNotEmpty())
                        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

                    // и очищаем массив родителя
                    listParrent = arrayListOf()

                    // потом запихиваем сюда итем с новым именем
                    // он станет родителем группы
                    listParrent.add(event)
                    dateParrent = dateChild
                }

            } catch (ex: Exception) {
                // кидаем в группу без имени
                ex.printStackTrace()
                list.add(event)
            }

        } else {
            // кидаем в группу без имени
            list.add(event)
        }

    }

    if (listParrent.isNotEmpty())
        sortedlistMark.add(EventGroupData(dateParrent, listParrent))

    if (list.isNotEmpty())
        sortedlistMark.add(EventGroupData("", list))

    return sortedlistMark
}

@JvmName("groupBySortExt")
fun ArrayList<VideocontrolEvent>.groupBySort(): ArrayList<EventGroupData> = groupBySort(this)
