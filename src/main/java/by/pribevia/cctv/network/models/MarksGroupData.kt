package by.pribevia.cctv.network.models

import java.io.Serializable

/*
Model class for a titled group of marks
 */
data class MarksGroupData(
    var groupTitle: String,
    var list: ArrayList<Mark>
): Serializable
