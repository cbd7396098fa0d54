/*
 * Hosts the app's single main screen: it checks for Google Play Services, applies the theme
 * colour, builds the drawer and siddur modules, and swaps fragments into the centre and
 * left-drawer containers. Server settings arrive through loadSettings, which caches them, writes
 * location and zmanim preferences and fills the drawer menu. The resulting SyncState in syncData
 * is shared by most later steps: it is saved across recreation, gates beacon binding and supplies
 * sponsor links. Beacon monitoring starts only after bind succeeds and onBeaconServiceConnect
 * runs. Deep links and drawer keywords are routed to web, PDF or native fragments.
 */
package com.lorlazo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenrirex.app.BaseActivity;
import com.zenrirex.app.FragmentOptions;
import com.zenrirex.app.RBFragment;
import com.zenrirex.database.DatabaseHelper;
import com.zenrirex.gcm.ActivityModuleGCM;
import com.zenrirex.location.LocationEntry;
import com.zenrirex.modules.ActivityModuleActionBarDrawer;
import com.zenrirex.net.WebRequest;
import com.zenrirex.siddurlib.ActivityModuleSiddurLib;
import com.zenrirex.siddurlib.SiddurLibHost;
import com.zenrirex.siddurlib.ZmanimFragment;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.siddurlib.prefs.PrefKeys;
import com.zenrirex.testing.RBAppTestService;
import com.zenrirex.utils.AppInitializer;
import com.zenrirex.utils.DialogUtils;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.utils.StreamUtils;
import com.zenrirex.util.Utils;

import com.lorlazo.app.api.ApiClient;
import com.lorlazo.app.api.ApiModels;
import com.lorlazo.app.model.SyncState;
import com.lorlazo.app1086.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
	extends BaseActivity
	implements SiddurLibHost, BeaconConsumer
{

	private DrawerLayout drawerLayout;
	private RelativeLayout loadingOverlay;
	private TextView developmentOverlayText;

	/**
	 * Must run after setContentView, because findViewById looks up the views in the inflated
	 * layout.
	 */
	private void bindViews()
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		loadingOverlay = (RelativeLayout) findViewById(R.id.loadingOverlay);
		developmentOverlayText = (TextView) findViewById(R.id.tv_development_overlay);
	}

	@NonNull
	@Override
	public String getScreenName()
	{
		return "MainActivity";
	}

	/**
	 * Opening the drawer is blocked while drawerLocked is true.
	 */
	public ActivityModuleActionBarDrawer drawerModule;

	private boolean drawerLocked;
	private ActivityModuleSiddurLib siddurModule;
	private BeaconManager beaconManager;

	/**
	 * Startup stops before setContentView when Play Services is missing, so no views or modules
	 * exist in that case. After recreation, syncData is restored from the "data" bundle and
	 * beacons are re-bound if it has a beacon UUID. The main fragment is added and the launch
	 * intent handled only on a fresh start, or when there was no saved data.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setMainContainerId(R.id.container_center);

		// Crash reporting is set up before the Play Services check, so crashes in the rest of
		// startup are also reported.
		Fabric.with(this, new Crashlytics());

		AppInitializer.init(this, "shulcloudapp", 0, true);

		if (!checkGooglePlayServices()) return;
		applyThemeColor();

		setContentView(R.layout.activity_main);

		bindViews();

		initExtras();
		footerListener = new FooterClickListener();

		new ActivityModuleGCM(this);

		drawerModule = new ActivityModuleActionBarDrawer(this, drawerLayout, R.drawable.drawer_shadow, "Riverside Synagogue")
		{
			@Override
			protected boolean canOpenDrawer(int drawerPosition)
			{
				return !drawerLocked;
			}
		};
		// Built before the restore step below.
		siddurModule = new ActivityModuleSiddurLib(this, savedInstanceState, null, true, false, false, 1, null, null);

		// Only configured here. Binding happens later, and only when the settings carry a beacon
		// UUID.
		beaconManager = BeaconManager.getInstanceForApplication(this);
		beaconManager.setBackgroundBetweenScanPeriod(10000L);
		beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		if (savedInstanceState != null && savedInstanceState.containsKey("data"))
		{
			final Bundle bundle = savedInstanceState.getBundle("data");
			if (bundle != null)
			{
				syncData = SyncState.fromBundle(SyncState.class, bundle);

				if (syncData != null && syncData.settings.beaconUuid != null)
				{
					beaconManager.bind(MainActivity.this);
				}
			}
		}

		if (savedInstanceState == null || syncData == null)
		{
			replaceFragmentByClass(R.id.container_center, MainFragment.class, null);

			if (getIntent() != null) handleIntent(getIntent());
		}
	}

	/**
	 * Does nothing when the theme has no primary colour. The recents-screen task colour is set
	 * only on Lollipop and later, where setTaskDescription exists.
	 */
	private void applyThemeColor()
	{
		Integer themeColor = MyApplication.get(this).theme.getPrimaryColor();
		if (themeColor != null)
		{
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				setTaskDescription(new ActivityManager.TaskDescription("Riverside", null, themeColor));
			}
		}
	}

	/**
	 * Asks for location only once per install. The flag is stored right after the request, before
	 * the user answers, so a denial is never followed by a second prompt. The request also runs
	 * only when neither fine nor coarse permission is held.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_KEY_ASKED_FOR_LOCATION", false))
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PREF_KEY_ASKED_FOR_LOCATION", true).apply();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null) handleIntent(intent);
	}

	/**
	 * A "uuid" extra reports the notification as opened, whether or not there is a URL. A URL with
	 * the app's custom scheme is rewritten to http and shown in a WebViewFragment whose parent is
	 * MainFragment. Any other URL is opened externally. Returns true only when a URL was present.
	 */
	private boolean handleIntent(Intent intent)
	{
		boolean handled = false;
		String url = intent.getData() != null ? intent.getData().toString() : null;
		String installId = intent.getExtras() != null ? intent.getStringExtra("uuid") : null;

		if (installId != null)
		{
			ApiClient.reportNotificationOpened(this, installId, url).execute(null);
		}

		if (url != null)
		{
			if (url.startsWith("lorlazo://"))
			{
				replaceFragment(R.id.container_center, WebViewFragment.newInstance(url.replace("lorlazo://", "http://")), new FragmentOptions().withParent(MainFragment.class.getName(), null));
			}
			else
			{
				IntentUtils.openUrl(this, url);
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Pairs with the restore step in onCreate. Nothing is stored when settings never loaded, so
	 * onCreate then shows MainFragment again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (syncData != null) outState.putBundle("data", syncData.toBundle());
	}

	/**
	 * Server settings state. It is set by loadSettings, either from the response or from the
	 * cached JSON, and restored from instance state. It stays null until one of these succeeds.
	 */
	public SyncState syncData;

	private void initExtras()
	{
	}

	@Override
	protected void onDestroy()
	{
		if (RBAppTestService.getInstance() != null) RBAppTestService.stop(this);
		if (beaconManager != null) beaconManager.unbind(this);
		super.onDestroy();
	}

	/**
	 * False whenever settings have not loaded yet.
	 */
	public boolean isLoggedIn()
	{
		return syncData != null && syncData.loggedIn;
	}

	@Override
	public void showError(WebRequest.Error error)
	{
		showErrorDialog(error, false);
	}

	/**
	 * When there is no network, the offline message replaces any message from the error. Otherwise
	 * it falls back to an unknown-error text when the error is null or has no message. With
	 * exitOnFinish the dialog can't be dismissed by back or outside taps, and OK finishes the
	 * activity.
	 */
	public void showErrorDialog(WebRequest.Error error, final boolean exitOnFinish)
	{
		String title = getString(R.string.error);
		String message;

		if (!Utils.isNetworkAvailable(this))
		{
			message = getString(R.string.no_internet_connection_found);
		}
		else
		{
			message = error != null ? error.getMessage(this) : null;
			if (message == null) message = getString(R.string.unknown_error);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		if (exitOnFinish)
		{
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					MainActivity.this.finish();
				}
			});
		}
		else
		{
			builder.setPositiveButton(android.R.string.ok, null);
		}

		builder.create().show();
	}

	public void showLoading()
	{
		loadingOverlay.setVisibility(View.VISIBLE);
	}

	public void hideLoading()
	{
		loadingOverlay.setVisibility(View.GONE);
	}

	/**
	 * Returns true only on SUCCESS. For user-resolvable errors the Play Services dialog is shown
	 * with request code 0. Otherwise a plain message dialog is shown, where OK cancels it and the
	 * cancel listener finishes the activity. The onExit listener is attached only to that plain
	 * dialog.
	 */
	private boolean checkGooglePlayServices()
	{
		boolean valid = false;
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);

		if (result != ConnectionResult.SUCCESS)
		{
			DialogInterface.OnCancelListener onExit = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					MainActivity.this.finish();
				}
			};

			if (googleAPI.isUserResolvableError(result))
			{
				googleAPI.getErrorDialog(this, result, 0).show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.install_google_play));
				builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
				builder.setOnCancelListener(onExit);
				builder.create().show();
			}
		}
		else
		{
			//Everything is ok
			valid = true;
		}

		return valid;
	}

	@Override
	public ActivityModuleSiddurLib getSiddurModule()
	{
		return siddurModule;
	}

	public void setLoadingVisible(boolean visible)
	{
		if (visible)
		{
			showLoading();
		}
		else
		{
			hideLoading();
		}
	}

	@Override
	public void onProgressShown(boolean isProgress)
	{
		setLoadingVisible(isProgress);
	}

	/**
	 * A finished operation hides the overlay. An unfinished one keeps it visible.
	 */
	@Override
	public void onProgressHidden(boolean isFinished)
	{
		setLoadingVisible(!isFinished);
	}

	/**
	 * Fetches settings from the server. On a failed or empty response it falls back to the JSON
	 * cached under PREF_KEY_DATA_CACHE. A good response overwrites that cache first. If no
	 * settings exist after that, the activity shows an error dialog that finishes it. The
	 * completion runnable runs only on the success path, after all preferences, the location and
	 * the menu are written.
	 */
	public void loadSettings(final Runnable completeRunnable)
	{
		ApiClient.getSettings(this).execute(new WebRequest.Callback<ApiModels.ApiResult>()
		{
			@Override
			public void onResult(ApiModels.ApiResult data)
			{
				if (data == null || data.isError() || data.getData() == null)
				{
					//Error
					String dataCache = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("PREF_KEY_DATA_CACHE", null);

					if (dataCache != null)
					{
						try
						{
							JSONObject json = new JSONObject(dataCache);
							syncData = SyncState.fromJson(SyncState.class, json);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("PREF_KEY_DATA_CACHE", data.getData().toString()).apply();

					MainActivity.this.syncData = SyncState.fromJson(SyncState.class, data.getData());
				}

				if (syncData == null)
				{
					// ApiResult is passed where a WebRequest.Error is expected, so its error
					// message feeds the dialog text.
					showErrorDialog(data, true);
				}
				else
				{
					ApiClient.setSite(MainActivity.this, syncData.site);

					// Builds a fixed location record from the server settings. Empty latitude,
					// longitude, elevation or offset strings become 0, and inIsrael is true only
					// for country code "IL".
					LocationEntry location = new LocationEntry();
					location.type = 1;
					location.selected = false;
					location.autoDetect = false;
					location.source = 1;
					location.edited = false;

					location.name = syncData.settings.name;
					location.city = syncData.settings.city;
					location.state = syncData.settings.state;
					location.postalCode = syncData.settings.postalCode;
					location.countryCode = syncData.settings.countryCode;
					location.timeZone = syncData.settings.timeZone;
					location.latitude = TextUtils.isEmpty(syncData.settings.latitude) ? 0 : Double.valueOf(syncData.settings.latitude);
					location.longitude = TextUtils.isEmpty(syncData.settings.longitude) ? 0 : Double.valueOf(syncData.settings.longitude);
					location.elevation = TextUtils.isEmpty(syncData.settings.elevation) ? 0 : Double.valueOf(syncData.settings.elevation);
					location.inIsrael = Utils.isEqual(syncData.settings.countryCode, "IL");
					location.candleLightingOffset = TextUtils.isEmpty(syncData.settings.candleLightingOffset) ? 0 : Integer.valueOf(syncData.settings.candleLightingOffset);

					DatabaseHelper locationDb = new DatabaseHelper(Tables.rb_location.getTable());
					locationDb.insert(MainActivity.this, location);

					boolean isAshkenazis = Utils.isEqual(syncData.settings.nusach, "Y");
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("is_ashkenazis"), isAshkenazis ? "0" : "1").apply();

					// The first successful load selects location 1. Later loads keep whatever the
					// user selected.
					if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("initial_loc_set", false))
					{
						siddurModule.selectLocation(1);
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("initial_loc_set", true).apply();
					}

					// Beacon monitoring begins in onBeaconServiceConnect, which reads the UUID
					// from syncData, so binding happens only when a UUID is present.
					if (syncData.settings.beaconUuid != null)
					{
						beaconManager.bind(MainActivity.this);
					}

					// Maps the server's method name to an option number, then subtracts one before
					// storing it. For example, "getTzais72" gives 9 and stores "8". An unknown
					// name, or "getTzais", gives 1 and stores "0".
					if (syncData.settings.tzaisFormula != null)
					{
						int formula;
						switch (syncData.settings.tzaisFormula)
						{
							case "getTzais50":
								formula = 5;
								break;

							case "getTzais95":
								formula = 7;
								break;

							case "getTzais42":
								formula = 3;
								break;

							case "getTzais36":
								formula = 2;
								break;

							case "getTzais72":
								formula = 9;
								break;

							case "getTzais45":
								formula = 4;
								break;

							case "getTzais6":
								formula = 8;
								break;

							case "getTzais":
							default:
								formula = 1;
								break;
						}

						formula--;

						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("tzais_formula"), Integer.toString(formula)).apply();
					}

					// Unlike the tzais mapping, this value is stored without decrementing:
					// "getAlos72" stores "2", and any other name stores "1".
					if (syncData.settings.alosFormula != null)
					{
						int formula;
						switch (syncData.settings.alosFormula)
						{
							case "getAlosHashachar":
								formula = 1;
								break;

							case "getAlos72":
								formula = 2;
								break;

							default:
								formula = 1;
								break;
						}

						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("zmanim_formula"), Integer.toString(formula)).apply();
					}

					// The known minute values "0", "115", "110" and "100" map to options 1 to 4.
					// Any other value picks option 5 and also stores the raw minutes under
					// tallis_mins. For example, "90" stores tallis_formula "5" and tallis_mins
					// "90".
					if (syncData.settings.tallisMinutes != null)
					{
						int formula;
						switch (syncData.settings.tallisMinutes)
						{
							case "0":
								formula = 1;
								break;

							case "115":
								formula = 2;
								break;

							case "110":
								formula = 3;
								break;

							case "100":
								formula = 4;
								break;
							default:
								formula = 5;
								PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("tallis_mins"), syncData.settings.tallisMinutes).apply();
								break;
						}

						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("tallis_formula"), Integer.toString(formula)).apply();
					}

					// An offset of "0" is not written, so a previously stored offset stays in
					// effect.
					if (syncData.settings.candleLightingOffset != null)
					{
						if (!Utils.isEqual(syncData.settings.candleLightingOffset, "0"))
						{
							PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("candlelighting_offset"), syncData.settings.candleLightingOffset).apply();
						}
					}

					if (syncData.settings.havdalahOffset != null)
					{
						if (!Utils.isEqual(syncData.settings.havdalahOffset, "0"))
						{
							PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.getKey("havdalah_offset"), syncData.settings.havdalahOffset).apply();
						}
					}

					// The first load creates the drawer menu. Later loads ask the existing
					// MenuFragment to reload its menu from the new settings.
					if (findFragmentInContainer(R.id.container_leftDrawer) == null)
					{
						replaceFragmentByClass(R.id.container_leftDrawer, MenuFragment.class, null);
					}
					else
					{
						((MenuFragment) findFragmentInContainer(R.id.container_leftDrawer)).loadMenu();
					}

					if (completeRunnable != null) completeRunnable.run();
				}
			}
		});
	}

	/**
	 * The bind call is made only when syncData has a beacon UUID, so this callback can read it
	 * directly. Enter and exit events are only logged. State changes are reported to the server
	 * with a flag that is true when the state is INSIDE.
	 */
	@Override
	public void onBeaconServiceConnect()
	{
		beaconManager.setMonitorNotifier(new MonitorNotifier()
		{
			@Override
			public void didEnterRegion(Region region)
			{
				if (region != null)
				{
					Log.i("MainActivity", "I just saw an beacon for the first time!");
					Log.i("MainActivity", "ID1: " + region.getId1());
					Log.i("MainActivity", "ID2: " + region.getId2());
					Log.i("MainActivity", "ID3: " + region.getId3());
				}
			}

			@Override
			public void didExitRegion(Region region)
			{
				if (region != null)
				{
					Log.i("MainActivity", "I no longer see an beacon");
					Log.i("MainActivity", "ID1: " + region.getId1());
					Log.i("MainActivity", "ID2: " + region.getId2());
					Log.i("MainActivity", "ID3: " + region.getId3());
				}
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region)
			{
				if (region != null)
				{
					// Each identifier becomes null when the region lacks it, so the report carries
					// null for unset major or minor values.
					final String id1 = region.getId1() != null ? region.getId1().toString() : null;
					final String id2 = region.getId2() != null ? region.getId2().toString() : null;
					final String id3 = region.getId3() != null ? region.getId3().toString() : null;

					Log.i("MainActivity", "I have just switched from seeing/not seeing beacons: " + state);
					Log.i("MainActivity", "ID1: " + id1);
					Log.i("MainActivity", "ID2: " + id2);
					Log.i("MainActivity", "ID3: " + id3);

					ApiClient.reportBeaconState(MainActivity.this, id1, id2, id3, null, null, null, state == MonitorNotifier.INSIDE).execute(null);
				}
			}
		});

		try
		{
			//Monitor the beacon region configured for this app
			Identifier beaconId1 = Identifier.parse((syncData.settings.beaconUuid));
			Identifier beaconId2 = TextUtils.isEmpty(syncData.settings.beaconMajor) ? null : Identifier.fromInt(Integer.valueOf(syncData.settings.beaconMajor));
			Identifier beaconId3 = TextUtils.isEmpty(syncData.settings.beaconMinor) ? null : Identifier.fromInt(Integer.valueOf(syncData.settings.beaconMinor));

			beaconManager.startMonitoringBeaconsInRegion(new Region("com.lorlazo.app1086", beaconId1, beaconId2, beaconId3));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Routes footer view clicks by view id. Ids not listed are ignored.
	 */
	public class FooterClickListener
		implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			handleFooterClick(v.getId());
		}

		public void handleFooterClick(int id)
		{
			switch (id)
			{
				case R.id.tvShareAlt:
					shareApp();
					break;

				case R.id.tvOtherJewishApps:
					openJewishApps();
					break;

				case R.id.tvSponsor:
					openSponsorLink();
					break;

				case R.id.ivPoweredByLorlaZo:
					IntentUtils.openUrl(MainActivity.this, "https://www.app-maker.example/");
					break;
			}
		}
	}

	public FooterClickListener footerListener;

	/**
	 * While the loading overlay is shown, every menu item is consumed without action. Otherwise
	 * the current fragment gets the first chance to handle the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		if (!loadingOverlay.isShown() && (getCurrentFragment() == null || !getCurrentFragment().onOptionsItemSelected(item)))
		{
			return super.onOptionsItemSelected(item);
		}

		return true;

	}

	/**
	 * A fragment that is a BaseFragment with back handling is shown only when the network is
	 * available. Without network, checkInternet shows a message and the replacement is dropped.
	 * Other fragments bypass the check, because the condition short-circuits before checkInternet
	 * is called.
	 */
	@Override
	public void replaceFragment(@IdRes int parentResId, @Nullable Fragment fragment, @Nullable FragmentOptions options)
	{
		if (!(fragment instanceof BaseFragment && ((BaseFragment) fragment).hasBackHandling()) || checkInternet())
		{
			super.replaceFragment(parentResId, fragment, options);
		}
	}

	public boolean checkInternet()
	{
		boolean valid = true;

		if (!Utils.isNetworkAvailable(this))
		{
			DialogUtils.showMessage(this, "There has been an error", "Please check your internet connection and try again.", getString(android.R.string.ok));
			valid = false;
		}

		return valid;
	}

	/**
	 * Copies the bundled PDF into the app's external "Docs" folder only on first use. A failed
	 * copy deletes the partial file, so the next call tries again. The file is then handed by its
	 * file Uri to any app that views PDFs.
	 */
	private void openSiddurPdf()
	{
		AssetManager assetManager = getAssets();

		InputStream in = null;
		FileOutputStream out = null;
		File f = new File(getExternalFilesDir("Docs"), "Shacharit.pdf");

		if (!f.exists())
		{

			try
			{
				in = assetManager.open("Shacharit.pdf");
				out = new FileOutputStream(f);

				StreamUtils.copy(in, out, null);

			}
			catch (Exception e)
			{
				Log.e("tag", "Shacharit.pdf not copied", e);
				f.delete();
			}
			finally
			{
				StreamUtils.closeQuietly(in);
				StreamUtils.closeQuietly(out);
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");

		IntentUtils.startActivitySafely(this, intent, "No applications found to open PDF");
	}

	/**
	 * Maps drawer keywords to actions. "website" and "seemore" only close the drawer. The siddur
	 * page URL opens the bundled PDF when offline. Any other non-null link opens in a
	 * WebViewFragment, and null is ignored.
	 */
	public void handleLink(String link)
	{

		if (Utils.isEqual(link, "contact"))
		{
			openContact();
		}
		else if (Utils.isEqual(link, "donate"))
		{
			openDonate();
		}
		else if (Utils.isEqual(link, "website") || Utils.isEqual(link, "seemore"))
		{
			closeDrawer();
		}
		else if (Utils.isEqual(link, "myaccount"))
		{
			openMyAccount();
		}
		else if (Utils.isEqual(link, "share"))
		{
			shareApp();
		}
		else if (Utils.isEqual(link, "zmanim"))
		{
			openZmanim();
		}
		else if (Utils.isEqual(link, "calendar"))
		{
			openCalendar();
		}
		else if (Utils.isEqual(link, "sponsor"))
		{
			openSponsorLink();
		}
		else if (Utils.isEqual(link, "otherapps"))
		{
			openJewishApps();
		}
		else if (!Utils.isNetworkAvailable(this) && "http://www.siddur-host.example/siddur.html".equals(link))
		{
			openSiddurPdf();
		}
		else if (link != null)
		{
			showFragment(WebViewFragment.newInstance(link));
		}

	}

	@SuppressLint("RtlHardcoded")
	private void closeDrawer()
	{
		drawerModule.closeDrawer(Gravity.LEFT);
	}

	private void showFragment(RBFragment fragment)
	{
		replaceFragment(R.id.container_center, fragment, null);
	}

	private void showFragmentOfClass(Class<? extends RBFragment> fragmentClass, Bundle extras)
	{
		replaceFragmentByClass(R.id.container_center, fragmentClass, extras);
	}

	/**
	 * The site's sponsor link takes precedence, with the default link used when it is empty.
	 * Nothing opens when both are empty. Reads syncData, so settings must already be loaded.
	 */
	private void openSponsorLink()
	{
		final String link;

		if (!TextUtils.isEmpty(syncData.settings.sponsorLink))
		{
			link = syncData.settings.sponsorLink;
		}
		else
		{
			link = syncData.settings.defaultSponsorLink;
		}

		if (!TextUtils.isEmpty(link))
		{
			showFragment(WebViewFragment.newInstance(link));
		}
	}

	private void openCalendar()
	{
		String feedURL = MyApplication.get(this).site.baseUrl + "cal.php?view=week";
		showFragment(WebViewFragment.newInstance(feedURL));
	}

	private void openJewishApps()
	{
		String feedURL = "http://www.app-developer.example/" + "android.php#jewish";
		showFragment(WebViewFragment.newInstance(feedURL));
	}

	private void shareApp()
	{
		String shareLink = MyApplication.get(this).site.baseUrl + "getapp";
		String description = "Check out %s's mobile app! %s";
		description = String.format(description, "Riverside Synagogue", shareLink);
		IntentUtils.share(this, null, description);
	}

	private void openContact()
	{
		showFragmentOfClass(ContactUsFragment.class, null);
	}

	private void openMyAccount()
	{
		String feedURL = MyApplication.get(this).site.baseUrl + "members/my-account.php";
		showFragment(WebViewFragment.newInstance(feedURL));
	}

	private void openZmanim()
	{
		showFragment(ZmanimFragment.newInstance(false));
	}

	private void openDonate()
	{
		showFragmentOfClass(DonateFragment.class, null);
	}

}
