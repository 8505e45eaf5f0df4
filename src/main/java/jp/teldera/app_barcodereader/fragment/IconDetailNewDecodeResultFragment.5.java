package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Locale;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class IconDetailNewDecodeResultFragment extends IconDetailNewBaseFragment {

	private TextView iconDate;
	private TextView iconInfoCaption;
	private ImageView iconImage;
	private Button actionBtn;
	// Side length in pixels of the icon images shown in the detail view.
	private final int image_size = (int) (100 * MyApplication.getMyApplication().getDisplayInfo().scaledDensity / 1.5f);
	private Bitmap onceImage;
	private Parameter param;
	private TextView text;
	private ImageView webviewBtn;
	private ImageView mailBtn;
	private ImageView addrbookBtn;
	private ImageView shopBtn;
	private BaseIconV4 icon;
	private ImageView dataCellIcon;
	private TextView dataCellText;

	private ImageView pickupCellIcon;
	private TextView pickupCellText;

	private int showType;
	private TextView textView_pickup;

	private LayoutType layoutType = LayoutType.BASIC;

	// Sets up the detail view of a decoded icon: the action bar, the icon image and caption,
	// and the buttons and text for URL, mail, address book and plain text results.
	// Each layout type, told apart by its position in the enum, sets up other views.
	@Override
	protected void doBasicInitialize() {
		// The branches are picked by the position of the value in LayoutType, not by its name.
		// Reordering or inserting enum constants changes which setup runs. Values 2 and 3 share
		// one branch, and any position above 4 sets up nothing.
		int ordinal = layoutType.ordinal();
		if (ordinal == 0) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			if (icon != null) {
				icon.applyDetailTime();
				if (icon.hasIconitId()) {
					ImageConnect connect = icon.getConnect();
					connect.iconitId = icon.iconitId;
					// The request returns a cached bitmap at once when one exists. The callback
					// later delivers a fresh copy, so both paths set the image.
					Bitmap bmp = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(connect, 0, iconImage, new IConnectImageResponseV4() {
						@Override
						public ConnectRetry onConnect(final ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
							// Callbacks for images that did not change are ignored, and null stops
							// any retry.
							if (image.isUpdated == false) {
								return null;
							}

							if (image != null) {
								// The image view is changed only on the UI thread, through the
								// handler.
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											Bitmap img = image.img;
											if (img != null) {
												iconImage.setImageBitmap(img);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								return connectRetry;
							}

							if (connectRetry == null) {
								return new ConnectRetry();
							}

							return connectRetry;
						}
					});
					if (null != bmp) {
						try {
							iconImage.setImageBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (icon.getSource().getType().equals("JAN")) {
					} else {
					}
				}
			}

			// Board and topics entries are titled as details, and any other source is titled as a
			// decode result.
			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			// icon.from names the entry point for later use. Board takes precedence over topics,
			// and every other source is recorded as history.
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		} else if (ordinal == 1) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			if (icon != null) {
				icon.applyDetailTime();

				// Without an icon ID the actions are set up from the decoded data.
				if (icon.hasIconitId() == false) {
					// Check if there is URL.
					checkFindFirstUrl(icon.getSource().getRawData());

					if ("JAN".equals(icon.getSource().getType())) {
						// Button setting.
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_barcode);
						pickupCellIcon.setOnClickListener(this);
						// showType records which action the pickup cell runs: 0 barcode, 1 URL, 2
						// mail, 3 address book, 5 text.
						showType = 0;
						actionBtn.setText(R.string.action_item);

						// Deactivate AutoLink.
						dataCellText.setAutoLinkMask(0);
					}

					if ("PlainUrl".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_url);
						pickupCellIcon.setOnClickListener(this);
						showType = 1;
						actionBtn.setText(R.string.action_url);

						setTextForUrl();

						final String strSpUrl = icon.getSource().getRawData();
						if (strSpUrl != null) {
							// The browser opens on its own only for fresh scans. Entries opened
							// from history or from a plain icon wait for the user to tap.
							if (param.fromHistory == false) {
								if (param.fromPlainIcon == false) {
									if (strSpUrl.startsWith("https://tripnscan.com/")) {
										// The intent is started from a posted runnable, so it runs
										// after this setup has finished. A failed start, for
										// example with no browser installed, is silently ignored.
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strSpUrl));
													getActivity().startActivity(browserIntent);
												} catch (Exception e) {
												}
											}
										});
										// True if the URL's host is zigenchat.com or one of its subdomains.
									} else if (isZigenchatUrl(strSpUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													// A null result from adding the parameter means no
													// browser is opened.
													String connectUrl = addZigenchatParam(strSpUrl);
													if (connectUrl != null) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectUrl));
														getActivity().startActivity(browserIntent);
													}
												} catch (Exception e) {
												}
											}
										});
									}
								}
							}
						}
					} else if ("PlainMail".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_mail);
						pickupCellIcon.setOnClickListener(this);
						showType = 2;
						actionBtn.setText(R.string.action_mail);

						setTextForMail();
					} else if ("PlainAddress".equals(icon.getType())) {
						// Button settings
						pickupCellIcon.setClickable(true);
						pickupCellIcon.setImageResource(R.mipmap.icon_card);
						pickupCellIcon.setOnClickListener(this);
						showType = 3;
						actionBtn.setText(R.string.action_address);

						setTextForAddressBook();
					} else {
						// Here any URL found anywhere in the raw data turns the result into a URL
						// result. This is looser than the single-word check used in the last
						// layout.
						String strUrl = LogicUtil.findFirstUrl(icon.getSource().getRawData());
						if (strUrl != null) {
							// Button settings
							pickupCellIcon.setClickable(true);
							pickupCellIcon.setImageResource(R.mipmap.icon_url);
							pickupCellIcon.setOnClickListener(this);
							showType = 1;
							actionBtn.setText(R.string.action_url);

							setTextForUrl();

							// The icon is rewritten as a URL type, image type 4, so later actions
							// and the default image treat it as a URL.
							icon.setType("PlainUrl");
							icon.setImageType(4);
							icon.setURL(strUrl);
						} else {
							// Set the text to be displayed.
							dataCellText.setText(icon.getSource().getRawData());
							pickupCellText.setText(icon.getSource().getRawData());

							// Button settings
							pickupCellIcon.setClickable(true);
							pickupCellIcon.setImageResource(R.mipmap.icon_text);
							pickupCellIcon.setOnClickListener(this);
							showType = 5;
							actionBtn.setText(R.string.action_text);
						}
					}


					// A cached outside image, when present, replaces the default button image. A
					// once image URL is used only when there is no icon URL.
					if (icon.hasIconURL()) {
						// This icon has an icon URL: show its image from the cache, if any.
						Bitmap img = ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID());
						if (img != null) {
							Bitmap resized = ImageUtil.resizeBitmap(img, image_size, image_size);
							// resizeBitmap may return the same bitmap when no scaling is needed.
							// onceImage is set only for a new copy, so the cached source bitmap is
							// never held as the fragment's own image.
							if (resized.equals(img) == false) {
								onceImage = resized;
								img = resized;
							}
							try {
								pickupCellIcon.setImageBitmap(img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (icon.hasOnceImageURL() == true) {
						// This icon has a once image URL: download the image and show it.
						try {
							ImageConnectCacheManagerV4.getInstance().getOnceImageByOutsideImageRequest(icon.getOnceImageURL(), "", 0, null, new IConnectImageResponseV4() {
								@Override
								public ConnectRetry onConnect(ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
									if (image.img != null) {
										// The download may finish after the fragment is closed. In
										// that case the bitmap is recycled at once and never
										// shown.
										if (isAbort) {
											image.img.recycle();
										} else {
											onceImage = image.img;

											final Bitmap img = ImageUtil.resizeBitmap(onceImage, image_size, image_size);
											// The downloaded original is recycled only when
											// resizing produced a separate bitmap. When the same
											// object comes back, it is still in use as the
											// displayed image.
											if (img.equals(onceImage) == false){
												if (onceImage != null) {
													onceImage.recycle();
												}
											}
											onceImage = img;
											// The callback may run off the UI thread, so the view
											// update is posted to the handler.
											handler.post(new Runnable() {
												@Override
												public void run() {
													try {
														pickupCellIcon.setImageBitmap(onceImage);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
									return null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		} else if (ordinal == 2 || ordinal == 3) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			// Set image from image type.
			dataCellIcon.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));
		} else if (ordinal == 4) {
			((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.VISIBLE);
			((BaseFragmentActivity) getActivity()).getActionBarMenu().setOnClickListener(this);
			((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
			((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
			if (icon != null) {
				icon.applyDetailTime();
				// Show the operation time.
				if (icon.hasOpTime()) {
					iconDate.setText(TimeUtil.getDateFromGMT(
							icon.getOpTime())
					);
				}

				// Without an icon ID a default image is shown and the actions are set up
				// from the decoded data.
				if (icon.hasIconitId() == false) {
					// Without an icon server image, the default picture for the image type is
					// shown.
					iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));

					checkFindFirstUrl(icon.getSource().getRawData());

					if ("JAN".equals(icon.getSource().getType())) {
						shopBtn.setClickable(true);
						shopBtn.setImageResource(R.drawable.action_shop_btn);
						shopBtn.setOnClickListener(this);

						// Deactivate AutoLink.
						text.setAutoLinkMask(0);

						setOnClickIconImage(R.id.shop_btn);
						setOnClickIconInfoCaption(R.id.shop_btn);
					}

					if ("PlainUrl".equals(icon.getType())) {
						webviewBtn.setClickable(true);
						webviewBtn.setImageResource(R.drawable.action_webview_btn);
						webviewBtn.setOnClickListener(this);

						setTextForUrl();

						setOnClickIconImage(R.id.webview_btn);
						setOnClickIconInfoCaption(R.id.webview_btn);

						final String strSpUrl = icon.getSource().getRawData();
						if (strSpUrl != null) {
							// Auto-opening is limited to new scans. Reopening a history entry or a
							// plain icon must not launch the browser again.
							if (param.fromHistory == false) {
								if (param.fromPlainIcon == false) {
									if (strSpUrl.startsWith("https://tripnscan.com/")) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strSpUrl));
													getActivity().startActivity(browserIntent);
												} catch (Exception e) {
												}
											}
										});
										// True if the URL's host is zigenchat.com or one of its subdomains.
									} else if (isZigenchatUrl(strSpUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													String connectUrl = addZigenchatParam(strSpUrl);
													if (connectUrl != null) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectUrl));
														getActivity().startActivity(browserIntent);
													}
												} catch (Exception e) {
												}
											}
										});
									}
								}
							}
						}
					} else if ("PlainMail".equals(icon.getType())) {
						mailBtn.setClickable(true);
						mailBtn.setImageResource(R.drawable.action_mail_btn);
						mailBtn.setOnClickListener(this);

						setTextForMail();

						setOnClickIconImage(R.id.mail_btn);
						setOnClickIconInfoCaption(R.id.mail_btn);
					} else if ("PlainAddress".equals(icon.getType())) {
						addrbookBtn.setClickable(true);
						addrbookBtn.setImageResource(R.drawable.action_addrbook_btn);
						addrbookBtn.setOnClickListener(this);

						setTextForAddressBook();

						setOnClickIconImage(R.id.addrbook_btn);
						setOnClickIconInfoCaption(R.id.addrbook_btn);
					} else {
						String strUrl = null;
						String[] lines = icon.getSource().getRawData().split("\n");
						if (lines.length == 1) {
							String[] words = icon.getSource().getRawData().split(" ");
							if (words.length == 1) {
								strUrl = LogicUtil.findFirstUrl(words[0]);
							}
						}
						if (strUrl != null) {
							webviewBtn.setClickable(true);
							webviewBtn.setImageResource(R.drawable.action_webview_btn);
							webviewBtn.setOnClickListener(this);

							setTextForUrl();

							// The icon is promoted to a URL result, so the action and the default
							// image for type 4 follow.
							icon.setType("PlainUrl");
							icon.setImageType(4);
							icon.setURL(strUrl);
							iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(icon.getImageType()));

							setOnClickIconImage(R.id.webview_btn);
							setOnClickIconInfoCaption(R.id.webview_btn);
						} else {
							// Set the text to be displayed.
							text.setText(icon.getSource().getRawData());

							// The pickup label stays only for barcode results. Plain text hides
							// it.
							if ("JAN".equals(icon.getSource().getType()) == false) {
								textView_pickup.setVisibility(View.GONE);
							}
						}
					}


					if (icon.hasIconURL()) {
						// This icon has an icon URL: show its image from the cache, if any.
						Bitmap img = ImageConnectCacheManagerV4.getInstance().getOutside(icon.getUUID());
						if (img != null) {
							Bitmap resized = ImageUtil.resizeBitmap(img, image_size, image_size);
							if (resized.equals(img) == false) {
								onceImage = resized;
								img = resized;
							}
							try {
								// webviewBtn may be missing in this layout, so a null view is
								// skipped.
								if (null != webviewBtn) webviewBtn.setImageBitmap(img);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (icon.hasOnceImageURL() == true) {
						// This icon has a once image URL: download the image and show it.
						try {
							ImageConnectCacheManagerV4.getInstance().getOnceImageByOutsideImageRequest(icon.getOnceImageURL(), "", 0, null, new IConnectImageResponseV4() {
								@Override
								public ConnectRetry onConnect(ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
									if (image.img != null) {
										// A result that arrives after the fragment was closed is
										// recycled instead of being kept on a view that is no
										// longer shown.
										if (isAbort) {
											image.img.recycle();
										} else {
											onceImage = image.img;
											final Bitmap img = ImageUtil.resizeBitmap(onceImage, image_size, image_size);
											// The original is recycled only when the resize
											// returned a new bitmap. Recycling a bitmap that is
											// still the one displayed would break drawing.
											if (img.equals(onceImage) == false){
												if (onceImage != null) {
													onceImage.recycle();
												}
											}
											onceImage = img;
											// Views may only be touched on the UI thread, so the
											// update is posted through the handler.
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (null != webviewBtn) {
														try {
															webviewBtn.setImageBitmap(onceImage);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											});
										}
									}
									return null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// This icon has its ID which means it can retrieve Icon using it.

					// Download the icon image from the icon server.
					ImageConnect connect = icon.getConnect();
					connect.iconitId = icon.iconitId;
					// The return value is the cached image, if any. The network result arrives
					// later through the callback.
					Bitmap img = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(connect, 0, iconImage, new IConnectImageResponseV4() {
						@Override
						public ConnectRetry onConnect(final ImageConnect image, int attachId, Object obj, ConnectRetry connectRetry) {
							// Nothing is drawn when the cached image was not updated. Returning
							// null asks for no retry.
							if (image.isUpdated == false) {
								return null;
							}

							if (image != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											iconImage.setImageBitmap(image.img);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								return connectRetry;
							}

							if (connectRetry == null) {
								return new ConnectRetry();
							}
							return connectRetry;
						}
					});
					if (img != null) {
						try {
							iconImage.setImageBitmap(img);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// The caption is set whether or not the icon has an ID.
				iconInfoCaption.setText(icon.getIconTitleForIconDetailDecodeResult());
			}

			if (param.fromBoard || param.fromTopics) {
				setTitleCaption(MyApplication.getResourceString(R.string.detail));
			} else {
				setTitleCaption(MyApplication.getResourceString(R.string.decode_result_title));
			}
			if (param.fromBoard) {
				icon.from = "Board";
			} else if (param.fromTopics) {
				icon.from = "Topics";
			} else {
				if (param.fromHistory) {
					icon.from = "History";
				} else {
					icon.from = "History";
				}
			}
		}
	}

	/**
	 * Returns true only when the parsed host is the bare domain or one of its subdomains, compared
	 * without regard to case.
	 */
	private static boolean isZigenchatUrl(String url) {
		String host = Uri.parse(url).getHost();
		// Uri.parse gives no host for relative or opaque strings, such as text without a scheme.
		// Those are treated as not matching.
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		// The dot before the suffix means only real subdomains match. A host that merely ends in
		// the same letters, with no dot before them, returns false.
		return host.equals("zigenchat.com") || host.endsWith(".zigenchat.com");
	}

}
