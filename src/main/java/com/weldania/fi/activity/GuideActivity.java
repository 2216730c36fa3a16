package com.weldania.fi.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.adapter.BusAdapter;
import com.weldania.fi.adapter.MopsiServiceAdapter;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.MopsiGpsView;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.events.GetBusFailedEvent;
import com.weldania.fi.events.GetBusSuccessEvent;
import com.weldania.fi.events.GetRecommendationFailedEvent;
import com.weldania.fi.events.GetRecommendationSuccessEvent;
import com.weldania.fi.events.LocationIsUnknownEvent;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.RegisterSuccessPostEvent;
import com.weldania.fi.events.SearchServiceFailedEvent;
import com.weldania.fi.events.SearchServiceSuccessEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.HistorySearch;
import com.weldania.fi.robospice.requests.MopsiGetBusRequest;
import com.weldania.fi.robospice.requests.MopsiGetRecommendationRequest;
import com.weldania.fi.robospice.requests.MopsiServiceSearchRequest;
import com.weldania.fi.service.MopsiBusManager;
import com.weldania.fi.service.MopsiServiceManager;

public class GuideActivity extends MopsiActivity {
	
	private MopsiGpsView gpsView;
	private NetworkImageButton busButton;
	private ProgressBar progressBar;
	private NetworkImageButton searchButton;
	private AutoCompleteTextView keywordEditText;
	private ListView resultListView;
	private Parcelable resultListState = null;
	
	/**
	 * The number of search responses still expected. search() fires three requests (db, own,
	 * photo). The response that arrives while this is 1 is the last one and publishes the merged
	 * list. For example, 3 → 2 → 1, and the third response shows the results.
	 */
	private int searchStage = 3;
	
	private MopsiServiceSearchRequest dbSearchRequest;
	private MopsiServiceSearchRequest ownSearchRequest;
	private MopsiServiceSearchRequest photoSearchRequest;
	private MopsiGetRecommendationRequest recommendationRequest;
	private MopsiGetBusRequest busRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		gpsView = (MopsiGpsView)findViewById(R.id.gpsView);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		
		searchButton = (NetworkImageButton)findViewById(R.id.recommend);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isNetworkReachable()) {
					recommendOrSearch();
				} else {
					Utils.showToast(ResourceUtils.getString(R.string.no_connection));
				}
			}
		});
		
		busButton = (NetworkImageButton)findViewById(R.id.bus);
		busButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isNetworkReachable()) {
					getBus();
				} else {
					Utils.showToast(ResourceUtils.getString(R.string.no_connection));
				}
			}
		});
		
		keywordEditText = (AutoCompleteTextView)findViewById(R.id.keyword);
		// Suggestions from the search history appear after one typed character.
		keywordEditText.setThreshold(1);
		updateCompletionAdapter();
		
		keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == R.id.recommend || actionId == EditorInfo.IME_NULL) {
					handled = true;
					resignKeyboard();
					recommendOrSearch();
				} else if(actionId == R.id.bus || actionId == EditorInfo.IME_NULL) {
					handled = true;
					resignKeyboard();
					getBus();
				}
				return handled;
			}
		});
		
		keywordEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length() > 0) {
					searchButton.setText(R.string.guide_search_button);
				} else {
					searchButton.setText(R.string.guide_recommend_button);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		resultListView = (ListView)findViewById(R.id.results);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(MopsiServiceManager.getServices().size() > 0) {
			resultListView.setAdapter(new MopsiServiceAdapter(this, MopsiServiceManager.getServices()));
		}
		
		// This check runs after the services check, so the bus list wins if both are filled. Every
		// new query resets both managers, so normally only one of them holds data.
		if(MopsiBusManager.getServices().size() > 0) {
			resultListView.setAdapter(new BusAdapter(this, MopsiBusManager.getServices()));
		}
		
		if(resultListState != null) {
			resultListView.onRestoreInstanceState(resultListState);
		}
		
		setTitle(R.string.title_activity_guide);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pending requests are cancelled on pause so their results don't land while the activity
		// is in the background. The result list's scroll state is saved for onResume.
		cancelRequests();
		resultListState = resultListView.onSaveInstanceState();
	}

	private void recommendOrSearch() {
		resignKeyboard();
		keywordEditText.dismissDropDown();
		// With no valid location, no request is sent. An event is posted and the spinner is
		// hidden.
		if(!Utils.getCurrentLocation().isValidLatLng()) {
			MopsiEventManager.postEvent(new LocationIsUnknownEvent());
			progressBar.setVisibility(View.GONE);
		} else {
			// Both managers are cleared before a new query so the new results aren't merged with
			// those of an earlier query.
			MopsiServiceManager.resetServices();
			MopsiBusManager.resetServices();
			// Cancelling before the new requests start keeps late responses from the old query out
			// of the search stage count.
			cancelRequests();
			progressBar.setVisibility(View.VISIBLE);
			// This uses the same trimmed non-empty test as the button label, so the label always
			// matches the action: search or recommend.
			if(keywordEditText.getText().toString().trim().length() > 0) {
				// Search services
				search();
				
				// Save new search keyword
				DatabaseUtils.deleteKeywords(Utils.getLoginUser().getUserid(), keywordEditText.getText().toString());
				HistorySearch keyword = new HistorySearch();
				keyword.setKeyword(keywordEditText.getText().toString());
				keyword.setUserid(Utils.getLoginUser().getUserid());
				keyword.insert();
				updateCompletionAdapter();
			} else {
				// Get recommendation
				recommend();
			}
		}
	}
	
	private void recommend() {
		recommendationRequest = MopsiGetRecommendationRequest
				.newInstance(Utils.getLoginUser().getUserid(), Utils.getCurrentLocation().getLatLng()).execute();
	}
	
	private void getBus() {
		resignKeyboard();
		keywordEditText.dismissDropDown();
		if(!Utils.getCurrentLocation().isValidLatLng()) {
			MopsiEventManager.postEvent(new LocationIsUnknownEvent());
			progressBar.setVisibility(View.GONE);
		} else {
			MopsiBusManager.resetServices();
			MopsiServiceManager.resetServices();
			cancelRequests();
			progressBar.setVisibility(View.VISIBLE);
			resultListView.setAdapter(null);
			// The timestamp is passed in whole seconds (milliseconds / 1000).
			busRequest = MopsiGetBusRequest.newInstance(Utils.getCurrentLocation()
					.getLatLng(),System.currentTimeMillis() / 1000L).execute();
		}
	}
	
	private void search() {
		searchStage = 3;
		resultListView.setAdapter(null);
		String keyword = keywordEditText.getText().toString();
		dbSearchRequest = MopsiServiceSearchRequest.newInstance(Utils.getLoginUser().getUserid(),
				Utils.getCurrentLocation().getLatLng(),
				keyword, "db").execute();
		ownSearchRequest = MopsiServiceSearchRequest.newInstance(Utils.getLoginUser().getUserid(),
				Utils.getCurrentLocation().getLatLng(),
				keyword, "own").execute();
		photoSearchRequest = MopsiServiceSearchRequest.newInstance(Utils.getLoginUser().getUserid(),
				Utils.getCurrentLocation().getLatLng(),
				keyword, "photo").execute();
	}
	
	private void cancelRequests() {
		if(recommendationRequest != null && !recommendationRequest.isFinished()) {
			recommendationRequest.cancel();
		}
		if(dbSearchRequest != null && !dbSearchRequest.isFinished()) {
			dbSearchRequest.cancel();
		}
		if(ownSearchRequest != null && !ownSearchRequest.isFinished()) {
			ownSearchRequest.cancel();
		}
		if(photoSearchRequest != null && !photoSearchRequest.isFinished()) {
			photoSearchRequest.cancel();
		}
		if(busRequest != null && !busRequest.isFinished()) {
			busRequest.cancel();
		}
	}
	
	public void onEvent(GetBusSuccessEvent event) {
		// Clearing the finished request means cancelRequests skips it.
		busRequest = null;
		if(event.getServiceCollection().size() > 0) {
			MopsiBusManager.addServices(event.getServiceCollection());
			resultListView.setAdapter(new BusAdapter(this, MopsiBusManager.getServices()));
		} else {
			Utils.showToast(ResourceUtils.getString(R.string.no_results_found));
		}
		progressBar.setVisibility(View.GONE);
	}
	
	public void onEvent(GetBusFailedEvent event) {
		busRequest = null;
		Utils.showToast(ResourceUtils.getString(R.string.get_bus_failed));
		progressBar.setVisibility(View.GONE);
	}
	
	public void onEvent(GetRecommendationSuccessEvent event) {
		recommendationRequest = null;
		if(event.getServiceCollection().size() > 0) {
			MopsiServiceManager.addServices(event.getServiceCollection());
			resultListView.setAdapter(new MopsiServiceAdapter(this, MopsiServiceManager.getServices()));
		} else {
			Utils.showToast(ResourceUtils.getString(R.string.no_results_found));
		}
		progressBar.setVisibility(View.GONE);
	}
	
	public void onEvent(GetRecommendationFailedEvent event) {
		recommendationRequest = null;
		Utils.showToast(ResourceUtils.getString(R.string.guide_recommend_failed));
		progressBar.setVisibility(View.GONE);
	}
	
	public void onEvent(SearchServiceSuccessEvent event) {
		if(searchStage == 1) {
			MopsiServiceManager.addServices(event.getServiceCollection());
			if(MopsiServiceManager.getServices().size() > 0) {
				resultListView.setAdapter(new MopsiServiceAdapter(this, MopsiServiceManager.getServices()));
			} else {
				Utils.showToast(ResourceUtils.getString(R.string.no_results_found));
			}
			progressBar.setVisibility(View.GONE);
		} else {
			// Success and failure both decrement the count. A source that fails therefore still
			// lets the last response display whatever the others returned.
			searchStage--;
			MopsiServiceManager.addServices(event.getServiceCollection());
		}
	}
	
	public void onEvent(SearchServiceFailedEvent event) {
		if(searchStage == 1) {
			if(MopsiServiceManager.getServices().size() > 0) {
				resultListView.setAdapter(new MopsiServiceAdapter(this, MopsiServiceManager.getServices()));
			} else {
				Utils.showToast(ResourceUtils.getString(R.string.no_results_found));
			}
			progressBar.setVisibility(View.GONE);
		} else {
			// A failure also counts as a response, so the stage keeps moving toward 1.
			searchStage--;
		}
	}
	
	/**
	 * Keyword history is stored per user id, so the suggestions are reloaded when the logged-in
	 * user changes.
	 */
	public void onEvent(LoginSuccessPostEvent event) {
		updateCompletionAdapter();
	}
	
	public void onEvent(RegisterSuccessPostEvent event) {
		updateCompletionAdapter();
	}
	
	private void updateCompletionAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(GuideActivity.this, 
				android.R.layout.simple_dropdown_item_1line, 
				DatabaseUtils.getHistoryKeywords(Utils.getLoginUser().getUserid()));
		keywordEditText.setAdapter(adapter);
	}
	
	private void resignKeyboard() {
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// getCurrentFocus can be null when no view has focus, so the keyboard is hidden only when
		// a focused view exists.
		if(getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
