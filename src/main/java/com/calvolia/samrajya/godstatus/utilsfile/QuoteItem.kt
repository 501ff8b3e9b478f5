/*
 * Fields are nullable strings that start as null; viewType defaults to 0, which LatestAdapter
 * inflates as an ad row.
 */
package com.calvolia.samrajya.godstatus.utilsfile

// One grid row: a video (viewType 1) or an ad placeholder (viewType 2).
class QuoteItem {
    var videoId: String? = null
    var videoDispName: String? = null
    var videoThumbnail: String? = null
    var videoName: String? = null
    var userView: String? = null
    var userDownload: String? = null
    var viewType = 0
}
