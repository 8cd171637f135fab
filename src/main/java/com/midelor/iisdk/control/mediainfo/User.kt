package com.midelor.iisdk.control.mediainfo

/**
 * The owner of a media, as the API sends it. The app reads none of its fields.
 */
class User
