/*
 * Finds a microphone configuration that the device accepts, plays the microphone live to a track,
 * or records one burst of sound to a WAV file. Every setting and both audio objects are static, so
 * all instances share them, and a successful search overwrites the format fields that
 * createAudioTrack later reads. start and stop only flip a volatile flag, and the inner
 * RecordPlayThread loops on that flag, copying each microphone buffer into the track. recording()
 * is separate: it opens its own 8000 Hz mono 16-bit recorder, waits until the recent level rises
 * above a threshold, stores audio until the level falls back, then writes the file.
 */
package com.zentaro.maginonSmartLED.tool.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class MICPlayer {
	private final static String TAG = "MICPlayer";

	/**
	 * These format fields start as playback defaults, and findAudioRecord replaces them with the
	 * rate, encoding and input channel it found.
	 */
	private static int sampleRateInHz = 16000; // 采样率
	private static int channelConfig = AudioFormat.CHANNEL_OUT_MONO; // 设置音频的声道，单声道
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 设置采样数据格式，默认16比特PCM
	/**
	 * Only a successful search sets this, so it stays 0 until then.
	 */
	private static int recordBufferSize; // 录音缓冲数目
	private static int playBufSize; // 回放缓冲数目
	private int audioSource = MediaRecorder.AudioSource.MIC; // 音频源：麦克风

	// 录音对象
	private static AudioRecord audioRecord;
	// 回放对象
	private static AudioTrack audioTrack;

	private static int bufSize;

	/**
	 * The search sets this true on success and false after each attempt that builds a recorder
	 * which fails to initialize; attempts skipped as bad values or ending in an exception leave it
	 * unchanged.
	 */
	private static boolean isValid = false;

	public MICPlayer() {
		// This replaces the static recorder shared by all instances, and it is null when no
		// configuration worked.
		audioRecord = findAudioRecord();// 对象构建初始化
	}

	/**
	 * 获取缓冲buffer大小
	 * 
	 * @return 缓冲buffer大小
	 */
	public static int getBufSize() {
		return recordBufferSize;
	}

	public boolean isValid() {
		return isValid;
	}

	/**
	 * 创建录音对象
	 * 
	 * @return 录音的AudioRecord对象
	 */
	public static AudioRecord createRecorder() {
		audioRecord = findAudioRecord();
		return audioRecord;
	}

	/**
	 * 创建播放对象
	 * 
	 * @return 回放的AudioTrack对象
	 */
	public static AudioTrack createAudioTrack() {
		// 配置AudioTrack
		playBufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat); // 回放缓冲大小
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelConfig, audioFormat, playBufSize, AudioTrack.MODE_STREAM);

		// On this path null is returned, but the static field still holds the track, so release()
		// will release it.
		if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			return null;
		}
		return audioTrack;
	}

	public static void reset() {
	}

	/**
	 * 获得录制的音频，开始录制
	 */
	public static void start() {
		// No thread is started here; RecordPlayThread has to be running, or started after this, to
		// act on the flag.
		isRecording = true;
	}

	/**
	 * 获得录制的音频，停止录制
	 */
	public static void stop() {
		// The play loop sees the cleared flag after its current read finishes, and then stops the
		// track and the recorder.
		isRecording = false;
	}

	/**
	 * 获得录制的音频，释放
	 */
	public static void release() {
		if (audioRecord != null) {
			audioRecord.release();
		}
		if (audioTrack != null) {
			audioTrack.release();
		}
	}

	/**
	 * 获得录制的音频
	 * @return 录音的AudioRecord对象
     */
	public AudioRecord getRecord() {
		return audioRecord;
	}

	/**
	 * 获取录音对象采样率
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

	/**
	 * 形成录音对象
	 *
     */
	private static AudioRecord findAudioRecord() {

		// The search walks each rate in ascending order, 8-bit before 16-bit and stereo before
		// mono, and keeps the first recorder that initializes; for example, if 8000 Hz 8-bit
		// stereo works, nothing else is tried. The constants fit in a short and are widened back
		// to int in the calls.
		short[] audioFormats = new short[] {
				AudioFormat.ENCODING_PCM_8BIT,
				AudioFormat.ENCODING_PCM_16BIT };
		short[] channelConfigs = new short[] {
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.CHANNEL_IN_MONO };

		for (int rate : mSampleRates) {
			for (short au : audioFormats) {
				for (short cc : channelConfigs) {
					try {
						Log.e(TAG, "Attempting rate " + rate + "Hz, bits: "
								+ au + ", channel: " + cc);
						int bufferSize = AudioRecord.getMinBufferSize(rate, cc,
								au);

						// Combinations the platform reports as bad values are skipped without
						// building a recorder.
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// check if we can instantiate and have a success
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.MIC, rate, cc, au,
									bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								Log.w(TAG, "recorder is success");
								sampleRateInHz = rate;
								channelConfig = cc;
								audioFormat = au;
								recordBufferSize = bufferSize;
								isValid = true;
								return recorder;
							}else{
								isValid = false;
								// A recorder that fails to initialize is released before the next
								// attempt, so only one stays open.
								recorder.release();
							}
						}
					} catch (Exception e) {
						// Any exception is logged, and the search moves on to the next
						// combination.
						Log.e(TAG, rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		// Null reaches callers through the constructor, createRecorder and getRecord.
		return null;
	}

	private static int RECORDER_SAMPLERATE = 8000;
	private static int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int RECORDER_BPP = 16;
	/**
	 * This flag is volatile so that the play thread sees changes made by start() and stop() from
	 * other threads.
	 */
	private static volatile boolean isRecording = false;

	/**
	 * 声音录制与存储相关实现
	 *
	 * @return whether the recording was written to its file
     */
	public static boolean recording() {

		// The method blocks the calling thread and returns only after a sound has risen and then
		// fallen back.
		int recordingBufferSize = AudioRecord.getMinBufferSize(
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING);

		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, recordingBufferSize);
		recorder.startRecording();
		byte data[] = new byte[recordingBufferSize];
		// This array is a ring of the last three chunk levels, indexed by z % 3, and their sum is
		// compared against 350. For example, levels 100, 150 and 120 sum to 370 and start the
		// capture.
		float result[] = new float[3];
		int z = 0;
		boolean flag = false;

		int nRead = 0;
		// Capture buffer; the copy loop below doubles it when a chunk would not fit.
		byte[] totalData = new byte[5292000];
		while (true) {
			int read = 0;
			read = recorder.read(data, 0, recordingBufferSize);
			float tempvalue = 0;
			for (int j = 0; j + 1 < read; j = j + 2) {
				// Each sample is a little-endian signed 16-bit value: the low byte is masked and
				// the high byte keeps its sign. For example, bytes 0x34 and 0x12 give 0x1234,
				// which is 4660.
				short temp = (short) ((data[j] & 0xff) | data[j + 1] << 8);
				// The mean absolute amplitude of the samples read, summed per sample as abs(temp)
				// / (read / 2) in float; a read shorter than one sample leaves the level at 0.
				tempvalue += Math.abs(temp) / (read / 2f);
			}
			result[z % 3] = tempvalue;
			tempvalue = 0;
			for (int m = 0; m < 3; m++) {
				tempvalue += result[m];
			}
			// While capture has not started, quiet chunks are not stored, but z still advances the
			// ring.
			if (tempvalue >= 0 && tempvalue <= 350 && !flag) {
				Log.i("TAG", "1");
				z++;
				continue;
			}
			// The chunk that crosses the threshold falls through and is stored, since the save
			// branch below needs flag together with a quiet sum.
			if (tempvalue > 350 && !flag) {// 检测结果大于350，说明有声音，则开始录制
				Log.i("TAG", "2");
				flag = true;
			}
			// Once recording has started, the first quiet window ends it: the recorder is stopped
			// and released, the file is written and the method returns.
			if (tempvalue >= 0 && tempvalue <= 350 && flag) {// 录制中音量回落到350以下，则保存录音并结束
				Log.i("TAG", "Save audio to file.");
				recorder.stop();
				recorder.release();
				String filepath = Environment.getExternalStorageDirectory()
						.getPath(); // Get the path to the SD card.
				File file = new File(filepath, "AudioRecorder");
				if (!file.exists())
					file.mkdirs();

				/*
				 * Save the data to a file.
				 */
				String fileName = file.getAbsolutePath() + "/"
						+ System.currentTimeMillis() + ".wav";

				// The RIFF size is the data length plus 36, the 44-byte header minus its first 8
				// bytes. byteRate is 16 * 8000 * 1 / 8, or 16000 bytes per second. For example,
				// with nRead of 32000 the header gets 32036 and 32000, which is one second of
				// audio.
				long totalAudioLen = 0;
				long totalDataLen = totalAudioLen + 36;
				long longSampleRate = RECORDER_SAMPLERATE;
				int channels = 1;
				long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;
				byte[] header = new byte[44];
				totalAudioLen = nRead;
				totalDataLen = totalAudioLen + 36;

				byte[] wavData = new byte[44 + nRead];

				header[0] = 'R'; // RIFF
				header[1] = 'I';
				header[2] = 'F';
				header[3] = 'F';
				// Every multi-byte field is written little-endian by masking and shifting one byte
				// at a time.
				header[4] = (byte) (totalDataLen & 0xff);// 数据大小
				header[5] = (byte) ((totalDataLen >> 8) & 0xff);
				header[6] = (byte) ((totalDataLen >> 16) & 0xff);
				header[7] = (byte) ((totalDataLen >> 24) & 0xff);
				header[8] = 'W';// WAVE
				header[9] = 'A';
				header[10] = 'V';
				header[11] = 'E';
				header[12] = 'f';
				header[13] = 'm';
				header[14] = 't';
				header[15] = ' ';// 'fmt ' 格式块标识
				header[16] = 16;// 格式块长度
				header[17] = 0;
				header[18] = 0;
				header[19] = 0;
				header[20] = 1;// 格式类则
				header[21] = 0;
				header[22] = (byte) channels;
				header[23] = 0;// 通道数
				header[24] = (byte) (longSampleRate & 0xff);
				header[25] = (byte) ((longSampleRate >> 8) & 0xff);
				header[26] = (byte) ((longSampleRate >> 16) & 0xff);
				header[27] = (byte) ((longSampleRate >> 24) & 0xff);// 采样率
				header[28] = (byte) (byteRate & 0xff);
				header[29] = (byte) ((byteRate >> 8) & 0xff);
				header[30] = (byte) ((byteRate >> 16) & 0xff);
				header[31] = (byte) ((byteRate >> 24) & 0xff);// 音频数据传送速率
				// Block align and bits per sample are written as constants, matching the fixed
				// 16-bit mono settings above: 1 channel * 16 / 8 = 2 bytes per frame.
				header[32] = 2;// 确定系统一次要处理多少个这样字节的数据
				header[33] = 0;
				header[34] = 16;// 每样本的数据位数
				header[35] = 0;
				header[36] = 'd';
				header[37] = 'a';
				header[38] = 't';
				header[39] = 'a';
				header[40] = (byte) (totalAudioLen & 0xff);
				header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
				header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
				header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

				System.arraycopy(header, 0, wavData, 0, 44);
				for (int i = 0; i < nRead; i++) {
					wavData[i + 44] = totalData[i];
				}

				boolean saved = true;
				// A failed open or write is printed and returns false.
				try (FileOutputStream fos = new FileOutputStream(fileName)) { // close file on leaving
					fos.write(wavData); // write data
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
				z++;
				return saved;
			}
			Log.i("TAG", "Recording Sound.");
			// One doubling is enough, because a single read never returns more than
			// recordingBufferSize bytes.
			if (nRead + read > totalData.length)
				totalData = Arrays.copyOf(totalData, totalData.length * 2);
			for (int i = 0; i < read; i++) {
				totalData[nRead + i] = data[i];
			}
			nRead += read;
			z++;
		}
	}

	/**
	 * This is an inner class, so it needs a MICPlayer instance. It also needs the static recorder
	 * and track, so the recorder must be found and createAudioTrack called first. Anything thrown,
	 * including by null objects, is logged and ends the thread.
	 */
	class RecordPlayThread extends Thread {
		public void run() {
			try {
				byte[] buffer = new byte[recordBufferSize];
				audioRecord.startRecording();
				audioTrack.play();

				while (isRecording) {
					int bufferReadResult = audioRecord.read(buffer, 0,
							recordBufferSize);
					// The chunk is copied to the exact length read. A negative error result would
					// make this allocation throw, and the catch below handles it.
					byte[] tmpBuf = new byte[bufferReadResult];
					System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
					audioTrack.write(tmpBuf, 0, tmpBuf.length);
					// The gain of both channels is set to zero after each write.
					audioTrack.setStereoVolume(0, 0);// 设置当前音量大小
				}
				audioTrack.stop();
				audioRecord.stop();

			} catch (Throwable t) {
				Log.e(TAG, t.toString());
			}
		}
	};

}
