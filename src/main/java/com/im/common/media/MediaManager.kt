/*
 * Keeps an in-memory list of the device's images and videos read from MediaStore, and serves lists
 * of all media, per-folder buckets and image sizes from it. One background thread starts when the
 * object is first touched. It takes LoadTaskBean entries queued under taskLock, waits for storage
 * permission and for tasks, queries the content resolver, and merges the rows into mediaList under
 * mediaLock. The first task reads only 40 items, and a full load is queued after it; content
 * observer changes queue single-uri reloads or remove entries directly. Listeners are called after
 * full loads or once the queue drains.
 */
package com.im.common.media

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.zenlenix.BaseApplication
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.chatwindow.helper.input.ChatImageUtils
import com.im.common.ktx.getResString
import com.im.permission.AndroidMPermissionHelper
import com.im.search.chat.calendar.DateUtils2
import com.lorrotor.ApplicationLoader
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread

/**
 * Column indexes come from getColumnIndex and may be -1; the get*Column helpers turn -1 into a
 * default instead of reading the cursor.
 */
@SuppressLint("Range")
object MediaManager {


	/**
	 * Title of the synthetic bucket holding every item; getBucketMediasByName also treats this
	 * string as the key for the whole list, so a real folder with the same name resolves to all
	 * media.
	 */
	val allMediaTitle: String by lazy {
		getResString(R.string.all_media)
	}

	/**
	 * 查找本手机所有媒体
	 */
	private const val LOAD_ALL_KEY_NAME = "LOAD_ALL_KEY"

	const val LOG_TAG = "MEDIA_TAG"
	/**
	 * One retriever reused for every video; it is only reached through fillVideoMetadata from
	 * loadMedia, which runs only on the loader thread.
	 */
	private val videoRetriever: MediaMetadataRetriever by lazy {
		MediaMetadataRetriever()
	}


	/**
	 * 创建查询
	 */
	private fun queryCursor(task: LoadTaskBean): Cursor? {
		//查询需要的列名
		val queryColumns = QUERY_COLUMNS.toMutableList()
		//android11添加
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			//判断是否已进入回收站
			queryColumns.add(MediaStore.Files.FileColumns.IS_TRASHED)
		}
		// Only the all-files uri gets MEDIA_TYPE, so for a single image or video uri loadMedia
		// decides the kind from the mime type and the uri path.
		if (isFilesUri(task.queryUri)) {
			//使用所有文件查询，那么添加label，能够判断是文件是mp4还是图片
			queryColumns.add(MediaStore.Files.FileColumns.MEDIA_TYPE)
			queryColumns.add(MediaStore.Files.FileColumns.DURATION)
			queryColumns.add(MediaStore.Files.FileColumns.ORIENTATION)
		} else {
			//指定查询，某个uri
			if (isImageUri(task.queryUri)) {
				queryColumns.add(MediaStore.Images.Media.ORIENTATION)
			} else if (isVideoUri(task.queryUri)) {
				queryColumns.add(MediaStore.Video.Media.DURATION)
			}
		}
		// Rows come newest first by DATE_MODIFIED; with queryLimit -1 or 0 no limit is sent and
		// the whole table is read.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//android 8.0 添加，有了limit方法
			contentResolver.query(task.queryUri, queryColumns.toTypedArray(), Bundle().apply {
				putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
				putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Files.FileColumns.DATE_MODIFIED))
				putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
				if (task.queryLimit > 0) {
					putInt(ContentResolver.QUERY_ARG_LIMIT, task.queryLimit)
				}
			}, null)
		} else {
			// Before API 26 the limit rides in the sort-order string, e.g. queryLimit 20 gives
			// "date_modified DESC limit 20".
			contentResolver.query(task.queryUri,
				queryColumns.toTypedArray(),
				null,
				null,
				if (task.queryLimit > 0) {
					"${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC limit ${task.queryLimit}"
				} else {
					"${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
				}
			)
		}
	}

	/**
	 * A missing column yields -1, which the fill methods treat like an invalid size, so they fall
	 * back to reading the file.
	 */
	private fun getIntColumn(cursor: Cursor, index: Int): Int {
		return if (index != -1) cursor.getInt(index) else -1
	}

	private fun getLongColumn(cursor: Cursor, index: Int): Long {
		return if (index != -1) cursor.getLong(index) else 0L
	}

	private fun getStringColumn(cursor: Cursor, index: Int): String {
		return if (index != -1) cursor.getString(index) ?: "" else ""
	}

	/**
	 * 处理媒体库变化
	 */
	private fun handleChange(uri: Uri, flags: Int) {
		LogUtils.debug(LOG_TAG, "handleChange flag=$flags uri=${uri}")
		// A change uri with fewer than two path segments names no single item, so the whole
		// library is reloaded; putTask then drops every queued single-item task.
		if (uri.pathSegments.size < 2) {
			//uri路径太短，直接加载所有的数据
			putTask(LoadTaskBean(filesUri))
			return
		}
		// Deletes are applied to mediaList right here and listeners are told at once, without a
		// query, since the row is gone. Removal matches the entity uri string exactly, i.e.
		// imagesUri or videosUri plus the id.
		if (flags == ContentResolver.NOTIFY_DELETE) {
			//删除，直接删除该数据
			removeMediaByUri(uri)
			notifyListeners()
		} else {
			//其他情况更新改媒体
			putTask(LoadTaskBean(uri))
		}
	}

	/**
	 * Substring test on the path, so both the images table uri and its item uris match.
	 */
	private fun isImageUri(uri: Uri) = uri.path?.contains("image") == true

	/**
	 * Exact equality: only the files table itself counts as a full load, not item uris under it.
	 */
	private fun isFilesUri(uri: Uri) = uri == filesUri

	private fun isVideoUri(uri: Uri) = uri.path?.contains("video") == true

	/**
	 * 真正加载
	 * @param task 需要加载的task, 耗时操作
	 */
	private fun loadMedia(task: LoadTaskBean): LinkedList<MediaEntity> {
		// A new list per call; a full load later replaces mediaList with it as a whole.
		val medias = LinkedList<MediaEntity>()
		(queryCursor(task) ?: return medias).use { cursor ->
			val indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
			val indexData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
			val dateOfDay = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
			val indexSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
			val indexMimeType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
			val indexType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)
			val indexIsTrashed = cursor.getColumnIndex(MediaStore.Files.FileColumns.IS_TRASHED)
			while (cursor.moveToNext()) {
				try {
					//数据
					val name = cursor.getString(indexData)
					// Rows without a file path are skipped; name is also the path later handed to
					// ExifInterface and BitmapFactory.
					if (name.isNullOrEmpty()) {
						//数据无效
						LogUtils.debug(LOG_TAG, "load data is null continue")
						continue
					}
					// IS_TRASHED is only queried from API 30; on older versions the index is -1,
					// getIntColumn gives -1, and no row counts as trashed.
					if (getIntColumn(cursor, indexIsTrashed) == 1) {
						LogUtils.debug(LOG_TAG, "load data is trash")
						continue
					}
					val entity = MediaEntity()
					entity.name = name
					entity.id = cursor.getLong(indexId)
					entity.size = getLongColumn(cursor, indexSize)
					// duration stores DATE_MODIFIED passed through DateUtils2.toSeconds, while
					// fillVideoInfo puts the DURATION column into dateModified.
					entity.duration = DateUtils2.toSeconds(getLongColumn(cursor, dateOfDay))
					val type = getIntColumn(cursor, indexType)
					val mimeType = getStringColumn(cursor, indexMimeType)
					// Image is tested first, so a row that matches both kinds is filed as an
					// image; rows matching neither, such as audio or documents from the files
					// table, are dropped.
					when {
						type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ||
								mimeType.contains("image") ||
								isImageUri(task.queryUri) -> {//图片
							fillImageEntity(cursor, entity)
						}
						type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ||
								mimeType.contains("video") ||
								isVideoUri(task.queryUri) -> {//视频
							fillVideoInfo(cursor, entity)
						}
						else -> {//其他
							continue
						}
					}
					// height and rotation are positive here, because both fill methods either
					// replace non-positive values or throw; e.g. height 1080 and rotation 1920
					// give ratio 0.5625.
					entity.ratio = entity.height / entity.rotation.toFloat()
					medias.add(entity)
					// dataLimit counts kept entities, not rows read, so skipped rows do not use it
					// up.
					if (task.dataLimit > 0 && task.dataLimit <= medias.size) {
						//超过了限制
						break
					}
				} catch (e: Exception) {
					//转换当前数据失败
					LogUtils.error(LOG_TAG, "load data error $e")
				}
			}
		}
		return medias
	}

	/**
	 * 通知监听器
	 */
	private fun notifyListeners() {
		// Listeners run while mediaLock is held. They may call getAllMedia on the same thread
		// because the lock is reentrant, but other threads reading media wait until every callback
		// returns.
		mediaLock.withLock {
			loadListeners.forEach {
				LogUtils.debug(LOG_TAG, "notice ${it.hashCode()}")
				it.onMediaLoaded()
			}
		}
	}

	private fun putTask(task: LoadTaskBean) {
		taskLock.withLock {
			// All-files tasks share one key and single-item tasks are keyed by uri string, so
			// repeated changes to one item collapse into one queued task.
			val taskKey = if (isFilesUri(task.queryUri)) LOAD_ALL_KEY_NAME else {
				task.queryUri.toString()
			}
			// A full load covers every item, so it discards whatever was queued, and while it is
			// pending no single-item task is added.
			if (LOAD_ALL_KEY_NAME == taskKey) {
				pendingTasks.clear()
				pendingTasks[LOAD_ALL_KEY_NAME] = task
			} else {
				if (pendingTasks[LOAD_ALL_KEY_NAME] == null) {
					pendingTasks[taskKey] = task
				}
			}
			// Wakes takeTask both for the new task and to recheck permission.
			taskCondition.signalAll()
			LogUtils.debug(LOG_TAG, "putTask signal key $taskKey")
		}
	}


	/**
	 * 加载图片数据
	 */
	private fun fillImageEntity(cursor: Cursor, entity: MediaEntity) {
		entity.type = MediaEntity.MediaType.IMAGE
		entity.uri = ContentUris.withAppendedId(imagesUri, entity.id)
		// Fields take shifted columns: width gets ORIENTATION, height gets WIDTH and rotation gets
		// HEIGHT; all later steps read height and rotation as pixel width and height.
		entity.width = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION))
		entity.height = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH))
		entity.rotation = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT))
		// A -1 from a missing column or a 0 from an unindexed row leads to reading the file
		// itself.
		if (entity.height <= 0 || entity.rotation <= 0) {
			//数据不合法
			fillImageSizeAndOrientation(entity)
		}
		// path holds BUCKET_DISPLAY_NAME, the folder name that buckets group on.
		entity.path = getStringColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME))
	}

	/**
	 * 加载视频数据
	 */
	private fun fillVideoInfo(cursor: Cursor, entity: MediaEntity) {
		entity.type = MediaEntity.MediaType.VIDEO
		entity.uri = ContentUris.withAppendedId(videosUri, entity.id)
		entity.height = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH))
		entity.rotation = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT))
		entity.width = getIntColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION))
		if (entity.height <= 0 || entity.rotation <= 0) {
			//数据未初始化,或者不正确
			fillVideoMetadata(entity)
		}
		entity.path = getStringColumn(cursor, cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME))
		//存储时长在这
		entity.dateModified = getLongColumn(cursor, cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))
	}

	/**
	 * 删除单个数据
	 * @param uri 数据id所在路径
	 */
	private fun removeMediaByUri(uri: Uri) {
		// Stops at the first match, so at most one entry per uri is removed; the loader thread
		// calls this while already holding mediaLock.
		mediaLock.withLock {
			mediaList.iterator().let {
				while (it.hasNext()) {
					val bean = it.next()
					if ("${bean.uri}" == uri.toString()) {
						LogUtils.debug(LOG_TAG, "removeForUri ${bean.uri}")
						it.remove()
						return
					}
				}
			}
		}
	}

	/**
	 * 加锁执行
	 */
	private inline fun <T> ReentrantLock.withLock(action: () -> T): T {
		try {
			lock()
			return action()
		} finally {
			unlock()
		}
	}

	/**
	 * 加载任务，加载、被动更新依靠这里
	 * @param queryUri 指定加载的uri，filesUri用于加载所有数据
	 */
	private data class LoadTaskBean(
		val queryUri: Uri,
		/**查询数据库的限制*/
		val queryLimit: Int = -1,
		/**读取的数据条数限制*/
		val dataLimit: Int = -1
	)


	/**
	 * One folder for pickers: firstData is the folder's first entity in mediaList order, i.e. the
	 * newest after a full load, and length is its item count.
	 */
	data class BucketBean(
		val bucketName: String,
		val firstData: MediaEntity,
		val length: Int
	)

	/**已经查询完成媒体*/
	@Volatile
	var loadFinished = false
		/**
		 * Set after the first all-files load (even the 40-item one) or after any loader error, and
		 * never reset; registerLoadListener uses it to call back at once.
		 */
		private set

	/**当前所有媒体文件*/
	private var mediaList = LinkedList<MediaEntity>()

	/**等待加载的任务*/
	private val pendingTasks = LinkedHashMap<String, LoadTaskBean>()

	/**
	 * Guards pendingTasks; the loader thread waits on taskCondition.
	 */
	private val taskLock = ReentrantLock()

	private val taskCondition = taskLock.newCondition()

	private fun hasStoragePermission(): Boolean {
		return AndroidMPermissionHelper.hasAllPermissions(BaseApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE)
	}

	private fun signalTaskCondition() {
		taskLock.withLock {
			LogUtils.debug(LOG_TAG, "activeSignalTakeCondition")
			taskCondition.signalAll()
		}
	}

	/**
	 * Permission is only rechecked when the condition is signalled by putTask or init, so after
	 * access is granted something must call init to start loading. Tasks leave in LinkedHashMap
	 * insertion order.
	 */
	private fun takeTask(): LoadTaskBean {
		taskLock.withLock {
			//等待权限
			while (!hasStoragePermission()) {
				LogUtils.debug(LOG_TAG, "takeTask await permission")
				taskCondition.await()
			}
			//等待有任务
			while (pendingTasks.isEmpty()) {
				LogUtils.debug(LOG_TAG, "takeTask await data")
				taskCondition.await()
			}
			val it = pendingTasks.iterator()
			val task = it.next().value
			it.remove()
			return task
		}
	}

	/**
	 * Touching the object already runs its init block and starts the loader; calling this later,
	 * e.g. once permission is granted, wakes a loader parked in takeTask.
	 */
	fun init() {
		//激活任务，开始加载
		signalTaskCondition()
		LogUtils.debug(LOG_TAG, "init")
	}

	/**
	 * WIDTH and HEIGHT are asked for on every table; kind-specific columns are added in
	 * queryCursor.
	 */
	private val QUERY_COLUMNS = arrayListOf(
		MediaStore.Files.FileColumns._ID,
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.DATE_MODIFIED,
		MediaStore.Files.FileColumns.SIZE,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Files.FileColumns.WIDTH,
		MediaStore.Files.FileColumns.HEIGHT,
		MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
	)

	private val filesUri: Uri = MediaStore.Files.getContentUri("external")

	private val contentResolver = BaseApplication.getInstance().contentResolver

	private val imagesUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

	private val videosUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

	interface LoadListener {
		fun onMediaLoaded()
	}

	/**
	 * Guards mediaList and loadListeners; being reentrant, the public readers that call each other
	 * under it do not deadlock.
	 */
	private val mediaLock = ReentrantLock()

	/**
	 * A set, so registering the same listener twice keeps one entry.
	 */
	private val loadListeners = hashSetOf<LoadListener>()

	//类加载便开始加载数据
	init {
		// Kotlin runs this after the properties declared above it, and the thread uses taskLock,
		// pendingTasks, mediaLock and the uris at once, so the block must stay below them.
		LogUtils.debug(LOG_TAG, "class load")
		//注册用于实时更新
		val observer = object : ContentObserver(null) {
			override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
				uri?.let { handleChange(it, flags) }
			}
		}
		//注册视频和图片
		contentResolver.registerContentObserver(videosUri, true, observer)
		// Both tables are watched with descendants, so item uris under either arrive in
		// handleChange.
		contentResolver.registerContentObserver(imagesUri, true, observer)
		//加载数据
		thread {
			//优先加载第一批数据
			putTask(LoadTaskBean(queryUri = filesUri, dataLimit = 40))
			// Runs forever; each exception is caught per task so the thread keeps serving.
			while (true) {
				try {
					val task = takeTask()
					LogUtils.debug(LOG_TAG, "load $task")
					val medias = loadMedia(task)
					mediaLock.withLock {
						if (isFilesUri(task.queryUri)) {
							//加载所有，直接赋值
							mediaList = medias
							loadFinished = true
						} else {
							//单数据加载，只修改list集合
							if (medias.isEmpty()) {
								//数据为空，删除
								removeMediaByUri(task.queryUri)
							} else {
								//单数据查找，可能找不到，因为外部可能删除了
								medias.forEach { newMedia ->
									val oldMedia =
										mediaList.firstOrNull { newMedia.id == it.id }
									// An entity with the same id is updated in place with
									// copyFrom, so lists already handed out see the change;
									// unknown ids go to the head as the newest items.
									if (oldMedia == null) {
										//新数据，添加到头部
										mediaList.addFirst(newMedia)
									} else {
										//找到对应数据，更新就可以
										oldMedia.copyFrom(newMedia)
									}
								}
							}
						}
						LogUtils.debug(LOG_TAG, "load X ${mediaList.size}")
					}
					// If the 40-item pass fills up, a full load with no limit is queued; a shorter
					// pass means everything was already read.
					if (isFilesUri(task.queryUri) && task.dataLimit > 0 && medias.size >= task.dataLimit) {
						//继续载入更多的数据，主要用来加载更多
						putTask(LoadTaskBean(queryUri = filesUri))
					}
					// Single-item loads notify only once the queue is empty, so a burst of changes
					// gives one callback at the end.
					if (isFilesUri(task.queryUri) || taskLock.withLock { pendingTasks.isEmpty() }) {
						//加载所有或已经没有任务，发通知
						notifyListeners()
					}
				} catch (e: Exception) {
					//出错
					loadFinished = true
					LogUtils.error(LOG_TAG, "task error $e")
				}
			}
		}
	}

	/**
	 * If loadFinished is already set, the listener is called at once on the caller's thread while
	 * mediaLock is held.
	 */
	fun registerLoadListener(listener: LoadListener) {
		mediaLock.withLock {
			loadListeners.add(listener)
			if (loadFinished) {
				listener.onMediaLoaded()
			}
		}
	}

	private fun filterByType(list: List<MediaEntity>, queryType: MediaEntity.MediaType?): Sequence<MediaEntity> {
		return if (queryType != null) {
			list.asSequence().filter { it.type == queryType }
		} else {
			list.asSequence()
		}
	}

	/**
	 * Returns a new list, but the entities are shared with mediaList and may later change in place
	 * through copyFrom.
	 */
	fun getAllMedia(queryType: MediaEntity.MediaType? = null): List<MediaEntity> {
		return mediaLock.withLock {
			val time = System.currentTimeMillis()
			val size = filterByType(mediaList, queryType).toList()
			LogUtils.debug(LOG_TAG, "getAllMedia time = ${System.currentTimeMillis() - time} size = ${size.size}")
			size
		}
	}

	fun unRegisterLoadListener(listener: LoadListener) {
		mediaLock.withLock {
			loadListeners.remove(listener)
		}
	}


	fun getBucketList(queryType: MediaEntity.MediaType? = null): List<BucketBean> {
		return mediaLock.withLock {
			val time = System.currentTimeMillis()
			val sequence = filterByType(mediaList, queryType)
			// The sequence is walked again by count; allCell is null when no media of this type
			// exists.
			val allCell = sequence.firstOrNull()?.let { Pair(it, sequence.count()) }
			val resultList = sequence
				.filterNot { it.path.isNullOrEmpty() }
				.groupBy { it.path }.mapNotNull { group ->
					group.key?.let {
						BucketBean(it, group.value[0], group.value.size)
					}
				}.toMutableList().let { muList ->
					allCell?.let {
						// groupBy keeps folders in the order of their first item, and the
						// all-media bucket goes last and only when a named folder exists; e.g. 3
						// in Camera and 2 in Screenshots give Camera(3), Screenshots(2), all(5).
						if (muList.size > 0) {
							muList.add(BucketBean(allMediaTitle, it.first, it.second))
						}
					}
					muList
				}
			LogUtils.debug(LOG_TAG, "getBucketList time = ${System.currentTimeMillis() - time}")
			return@withLock resultList
		}
	}

	fun getBucketMediasByName(name: String, queryType: MediaEntity.MediaType? = null): List<MediaEntity>? {
		return mediaLock.withLock {
			val time = System.currentTimeMillis()
			// Re-enters mediaLock through getAllMedia; for other names it returns null when no
			// folder matches.
			if (name == allMediaTitle) {
				getAllMedia(queryType)
			} else {
				val map = filterByType(mediaList, queryType).filterNot { it.path.isNullOrEmpty() }
					.groupBy { it.path }
				LogUtils.debug(LOG_TAG, "getBucketMediasByName time = ${System.currentTimeMillis() - time}")
				map[name]
			}
		}
	}

	private fun fillImageSizeAndOrientation(entity: MediaEntity) {
		// Sizes come from EXIF first and then from a bounds-only decode; if both give non-positive
		// values it throws, and loadMedia drops the row.
		val exifInterface = ExifInterface(entity.name)
		entity.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
		entity.rotation = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
		if (entity.height <= 0 || entity.rotation <= 0) {
			val op = BitmapFactory.Options().apply { inJustDecodeBounds = true }
			BitmapFactory.decodeFile(entity.name, op)
			entity.height = op.outWidth
			entity.rotation = op.outHeight
			if (entity.height <= 0 || entity.rotation <= 0) {
				throw RuntimeException("image info error")
			}
		}
		// The angle is stored in width; for 90 or 270 the two sizes swap to describe the upright
		// image, e.g. EXIF 4000x3000 with ROTATE_90 becomes 3000 and 4000, ratio 0.75.
		val angle = when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			ExifInterface.ORIENTATION_ROTATE_90 -> 90
			ExifInterface.ORIENTATION_ROTATE_180 -> 180
			ExifInterface.ORIENTATION_ROTATE_270 -> 270
			else -> 0
		}
		entity.width = angle
		if (entity.width % 180 != 0) {
			val temp = entity.height
			entity.height = entity.rotation
			entity.rotation = temp
		}
		entity.ratio = entity.height.div(entity.rotation.toFloat())
		// selected marks the entity as measured from the file, so getImageSize does not repeat
		// this.
		entity.selected = true
	}

	//获取视频的宽高和旋转
	private fun fillVideoMetadata(entity: MediaEntity) {
		// Unlike images, sizes are not swapped for rotation, and width only records the rotation
		// (0 if absent). A missing, non-numeric or non-positive size throws, and loadMedia drops
		// the row.
		videoRetriever.run {
			setDataSource(ApplicationLoader.getContext(), entity.uri)
			entity.height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()?.takeIf { it > 0 }
				?: throw RuntimeException("video info error")
			entity.rotation = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()?.takeIf { it > 0 }
				?: throw RuntimeException("video info error")
			entity.width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
			entity.ratio = entity.height.div(entity.rotation.toFloat())
			entity.selected = true
		}
	}

	/**
	 * 读取图片的宽度和高度
	 * @param path 图片路径
	 * @return 0 - 图片宽度, 1 - 图片高度
	 */
	fun getImageSize(path: String?): IntArray?{
		if (path.isNullOrEmpty()) {
			return null
		}
		return try {
			mediaLock.withLock {
				// The return inside run leaves getImageSize with [height, rotation] of an entity
				// from mediaList, measuring it first if not yet done; any exception gives null.
				mediaList.firstOrNull { it.name == path }?.run {
					if (!selected) {
						fillImageSizeAndOrientation(this)
					}
					return intArrayOf(height, rotation)
				}
			}
			// For paths not in mediaList the file is read; when the angle is not a multiple of 180
			// the pair is swapped, e.g. 4000x3000 at 90 gives [3000, 4000].
			val angle = ChatImageUtils.readExifRotation(path)
			val wh = ChatImageUtils.readImageSize(path)
			if (angle % 180 != 0) {
				intArrayOf(wh[1], wh[0])
			} else {
				wh
			}
		} catch (e: Exception) {
			null
		}
	}

	/**
	 * Matches on name, which holds the DATA file path; returns the shared entity or null.
	 */
	fun getMediaByPath(path: String): MediaEntity? {
		return mediaLock.withLock {
			mediaList.firstOrNull { it.name == path }
		}
	}
}
