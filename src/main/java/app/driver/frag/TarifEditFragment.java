/*
 * Edits one tariff through five numeric fields (minField, minDistField, minTimeField,
 * tarifDistField, tarifTimeField), a name input and three flags. onCreate loads the tariff by
 * number or creates one. onCreateView wires the field frames, an on-screen pad and the lock and
 * state buttons, then fills the fields from the tariff, from empty defaults, or from the
 * pendingState snapshot. The index selected decides which field the pad writes to. Two locks tie
 * field pairs together: with minLocked, minTimeField is twice minDistField, and with tarifLocked,
 * tarifTimeField is half of tarifDistField, recomputed on every key by syncLinkedFields(). Saving
 * parses all five values and hands them to the tariff store.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.R;
import est.driver.common.FormatUtils;
import est.driver.common.HeaderTextView;
import app.driver.common.NumberTV;
import est.driver.common.TransitionType;
import est.driver.user.TariffManager;
import est.driver.user.UserSession;

public class TarifEditFragment extends BaseFragment2 {
	protected TariffManager.Tariff tariff;
	protected NumberTV minField;	// Min
	protected NumberTV minDistField;// M - Km
	protected NumberTV minTimeField;// M - M
	protected NumberTV tarifDistField;// K - Km
	protected NumberTV tarifTimeField;// K - M
	
	protected FrameLayout minFrame;
	protected FrameLayout minDistFrame;
	protected FrameLayout minTimeFrame;
	protected FrameLayout tarifDistFrame;
	protected FrameLayout tarifTimeFrame;
	
	protected EditText tarifInput;
	protected HeaderTextView tarifHeader;
	
	FrameLayout lockFrame;
	FrameLayout lockHorFrame;
	FrameLayout stateFrame;
	LinearLayout numPad;
	
	TextView orLabel;
	TextView andLabel;
	TextView descrView;
	TextView numpadDot;
	
	/**
	 * Indexed by selected: 0 minField, 1 minDistField, 2 minTimeField, 3 tarifDistField, 4
	 * tarifTimeField. Slots 1–2 and 3–4 are the pairs the two locks link.
	 */
	NumberTV[] fields = new NumberTV[5];
	/**
	 * -1 means no field takes pad input, either because the name is being typed or because the pad
	 * is closed; 0–4 index fields.
	 */
	int selected = 0;
	boolean tarifLocked = true;
	boolean minLocked = true;
	boolean orState = true;
	/**
	 * Cleared in onCreateView when the layout lacks the second OK/cancel pair. In that case a
	 * field stays selected and the pad is always visible.
	 */
	boolean numpadPresent = true;
	
	@Override
	public BaseFragment2 createInstance() {
		return new TarifEditFragment();
	}
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		Bundle args = getArguments();
		// On this path tariff stays null, so onCreateView returns no view. It calls
		// super.goBack(), not this class's override, which always goes to the tariff list.
		if (isFirstRun(args)) {
			super.goBack();
			return;
		}
		int n = args.getInt("n");
		UserSession user = getUser();
		// A negative n, which the list passes for a row without a tariff, creates a new tariff
		// instead of loading one.
		if (n>=0) {
			tariff = user.tarifStore.getTariffByNumber(n);
		} else {
			tariff = user.tarifStore.createTariff();
		}
	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (tariff==null) {
            return null;
        }
        View v = inflater.inflate(R.layout.f_bomb_tarif, container, false);

        minField = (NumberTV) v.findViewById(R.id.tvEditMin);
        minDistField = (NumberTV) v.findViewById(R.id.tvEditMinDist);
        minTimeField = (NumberTV) v.findViewById(R.id.tvEditMinTime);
        tarifDistField = (NumberTV) v.findViewById(R.id.tvEditTarifDist);
        tarifTimeField = (NumberTV) v.findViewById(R.id.tvEditTarifTime);

        minFrame = (FrameLayout) v.findViewById(R.id.flEditMin);
        minDistFrame = (FrameLayout) v.findViewById(R.id.flEditMinDist);
        minTimeFrame = (FrameLayout) v.findViewById(R.id.flEditMinTime);
        tarifDistFrame = (FrameLayout) v.findViewById(R.id.flEditTarifDist);
        tarifTimeFrame = (FrameLayout) v.findViewById(R.id.flEditTarifTime);

        lockFrame = (FrameLayout) v.findViewById(R.id.flLock);
        lockHorFrame = (FrameLayout) v.findViewById(R.id.flLockHor);
        stateFrame = (FrameLayout) v.findViewById(R.id.flState);

        orLabel = (TextView) v.findViewById(R.id.tvOr);
        andLabel = (TextView) v.findViewById(R.id.tvAnd);
        descrView = (TextView) v.findViewById(R.id.tvDescr);

        tarifHeader = (HeaderTextView) v.findViewById(R.id.tvTarif);
        tarifInput = (EditText) v.findViewById(R.id.etTarif);

        numPad = (LinearLayout) v.findViewById(R.id.llNumPad);

        tarifHeader.setVisibility(View.GONE);
        tarifInput.setVisibility(View.VISIBLE);

        tarifInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            // Если вошли в режим редактирования имени тарифа, закрываем все остальные поля
            if (hasFocus) {
                // Setting -1 closes the numeric selection, so pad keys stop writing into a field
                // while the name is typed.
                selected = -1;
                updateSelection();
            }
            }
        });

        // Задаем кнопки в ростере
        v.findViewById(R.id.flNumpadCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            // Отмена редактирования тарифа
            goBack();
            }

        });
        v.findViewById(R.id.flNumpadOk).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            // Сохранение значений тарифа
            saveTarif();
            }
        });

        // Дополнительные кнопки, есть не во всех разметках
        try {
            // findViewById returns null for an id missing from the layout, so setOnClickListener
            // throws here and the catch records that this layout has no second button pair.
            v.findViewById(R.id.flNumpadCancel2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            // Отмена редактирования тарифа
            goBack();
            }

            });
            v.findViewById(R.id.flNumpadOk2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            // Сохранение значений тарифа
            saveTarif();
            }
            });
            numpadPresent = true;
        } catch (Exception ex) {
            numpadPresent = false;
        }

        // With the second pair the pad starts hidden until a field frame is tapped. Without it,
        // the first field is preselected so the always-visible pad has a target.
        if (numpadPresent) {
            selected = -1;
        } else {
            selected = 0;
        }

        minFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            selected = 0;
            // Removing focus from the name input and hiding the keyboard lets the pad take over
            // input.
            clearInputFocus();
            updateSelection();
            }
        });
        minDistFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            selected = 1;
            clearInputFocus();
            updateSelection();
            }
        });
        minTimeFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            selected = 2;
            clearInputFocus();
            updateSelection();
            }
        });
        tarifDistFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            selected = 3;
            clearInputFocus();
            updateSelection();
            }
        });
        tarifTimeFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            selected = 4;
            clearInputFocus();
            updateSelection();
            }
        });

        fields[0] = minField;
        fields[1] = minDistField;
        fields[2] = minTimeField;
        fields[3] = tarifDistField;
        fields[4] = tarifTimeField;

        // Для минимальной цены разрешен дробный разделитель
        fields[0].decimalPlaces = 1;

        // Задаем обработчики для кнопок
        v.findViewById(R.id.numpad_num1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(1);
            }
        });
        v.findViewById(R.id.numpad_num2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(2);
            }
        });
        v.findViewById(R.id.numpad_num3).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(3);
            }
        });
        v.findViewById(R.id.numpad_num4).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(4);
            }
        });
        v.findViewById(R.id.numpad_num5).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(5);
            }
        });
        v.findViewById(R.id.numpad_num6).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(6);
            }
        });
        v.findViewById(R.id.numpad_num7).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(7);
            }
        });
        v.findViewById(R.id.numpad_num8).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(8);
            }
        });
        v.findViewById(R.id.numpad_num9).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(9);
            }
        });
        v.findViewById(R.id.numpad_num0).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            onDigit(0);
            }
        });
        v.findViewById(R.id.numpad_num11).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            clearField();
            }
        });
        v.findViewById(R.id.numpad_num12).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            backspace();
            }
        });

        String tarifName = tariff.getDisplayName(getHostActivity());
        tarifHeader.setText(tarifName);
        tarifInput.setText(tarifName);

        // onSaveInstanceState() sets pendingState. When a snapshot is present it takes priority
        // over the stored tariff, so unsaved edits survive view recreation.
        if (pendingState==null) {
            TariffManager tarifs = getUser().tarifStore;
            if (tariff.initialized) {
            // Уже настроенный тариф
            minField.setText(FormatUtils.formatFloat(tariff.prepay));
            minDistField.setText(FormatUtils.formatFloat(tariff.prepayDistance));
            minTimeField.setText(FormatUtils.formatFloat(tariff.prepayTime));
            tarifDistField.setText(FormatUtils.formatFloat(tariff.baseTaxDistance));
            tarifTimeField.setText(FormatUtils.formatFloat(tariff.baseTaxTime));

            tarifLocked = tariff.locked;
            minLocked = tariff.lockedMeter;
            orState = tariff.orderStateOn;

            } else {
            // Новый тариф
            minField.setText("");
            minDistField.setText("");
            minTimeField.setText("");
            tarifDistField.setText("");
            tarifTimeField.setText("");

            tarifLocked = true;
            minLocked = true;
            orState = true;
            }

        } else {
            // The keys mirror createState(). The snapshot is cleared after use, so a later view
            // creation reads the tariff again unless a new snapshot was taken.
            minField.setText(pendingState.getString("ntvEditMin"));
            minDistField.setText(pendingState.getString("ntvEditMinDist"));
            minTimeField.setText(pendingState.getString("ntvEditMinTime"));
            tarifDistField.setText(pendingState.getString("ntvEditTarifDist"));
            tarifTimeField.setText(pendingState.getString("ntvEditTarifTime"));

            tarifLocked = pendingState.getBoolean("lockT");
            minLocked = pendingState.getBoolean("lockM");
            orState = pendingState.getBoolean("orState");

            tarifInput.setText(pendingState.getString("etTarif"));
            pendingState = null;
        }

        // Both redraws also rebuild the description text, so they must run after the three flags
        // are final.
        updateLocks();
        updateOrState();

        // Обработчики значков-замочков и or/and статуса
        lockFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            toggleTarifLock();
            }
        });
        lockHorFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            toggleMinLock();
            }
        });
        stateFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            orState = !orState;
            updateOrState();
            // Switching to the AND state forces tarifLocked off, so tarifTimeField no longer
            // follows tarifDistField.
            if (!orState) {
                tarifLocked = false;
                updateLocks();
            }
            // Any change to the state or a lock closes the pad when the layout allows hiding it.
            if (numpadPresent) {
                if (selected>=0) {
                selected = -1;
                updateSelection();
                }
            }
            }
        });

        numpadDot = (TextView) v.findViewById(R.id.numpad_text11);
        numpadDot.setText(".");
        numpadDot.setVisibility(View.VISIBLE);

        // This must run after numpadDot is found, because updateSelection() sets its visibility.
        updateSelection();
        ImageView ivDel = (ImageView) v.findViewById(R.id.numpad_image12);
        ivDel.setBackgroundResource(R.drawable.delete);

        setupActionBar(v, getString(R.string.actionbar_title_bombtarif));

        return v;
    }


	@Override
	public BaseFragment2 createTabInstance() {
		return copy();
	}

	// Операции с ростером
	
	void toggleTarifLock() {
		// Only locking recalculates; unlocking leaves both values as typed.
		tarifLocked = !tarifLocked;
		if (tarifLocked) {
			// selected < 3 means no tariff field is active; the tariff time is then
			// recomputed from distance, e.g. distance 10 gives time 5. Text that does not parse
			// leaves the time unchanged.
			if (selected<3) {		// Если для тарифного значения изменение по параметрам не актуально, то считаем время
				try {
					float dist = Float.parseFloat( tarifDistField.getText());
					tarifTimeField.setText(FormatUtils.formatFloat(dist / 2f));
				} catch (Exception ex) {}
			} else {
				// With tarifDistField or tarifTimeField selected, the pair is resynced from
				// whichever field is being edited.
				syncLinkedFields();
			}
		} 
		updateLocks();
		if (numpadPresent) {
			if (selected>=0) {
				selected = -1;
				updateSelection();
			}
		}
	}
	
	/**
	 * Снимает фокус с текстового поля с названием тарифа
	 */
	void clearInputFocus() {
		tarifInput.clearFocus();
		hideKeyboard();
	}
	
	void toggleMinLock() {
		minLocked = !minLocked;
		if (minLocked) {
			// When neither minDistField nor minTimeField is selected, the time is derived from the
			// distance, so 3 gives 6; unparsable text leaves it unchanged. With one of them
			// selected, syncLinkedFields() derives the other field from it.
			if (selected<1 || selected>2) { // Если для Min значения изменение по параметрам не актуально, то считаем время
				try {
					float dist = Float.parseFloat( minDistField.getText());
					minTimeField.setText(FormatUtils.formatFloat(dist * 2f));
				} catch (Exception ex) {}
			} else { 
				syncLinkedFields();
			}
		} 
		updateLocks();
		if (numpadPresent) {
			if (selected>=0) {
				selected = -1;
				updateSelection();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		// The snapshot is kept in pendingState for the next onCreateView; nothing is written into
		// the framework's state bundle.
		pendingState = createState();
	}
	
	@Override
	Bundle createState() {
		// Any failure, such as views not yet created, returns null, and onCreateView then falls
		// back to the stored tariff.
		try {
			Bundle state = new Bundle();
			state.putString("ntvEditMin", minField.getText());
			state.putString("ntvEditMinDist", minDistField.getText());
			state.putString("ntvEditMinTime", minTimeField.getText());
			state.putString("ntvEditTarifDist", tarifDistField.getText());
			state.putString("ntvEditTarifTime", tarifTimeField.getText());
			
			state.putBoolean("lockT", tarifLocked);
			state.putBoolean("lockM", minLocked);
			state.putBoolean("orState", orState);
			
			state.putString("etTarif", tarifInput.getText().toString());
			
			return state;
		} catch (Exception ex) {
			return null;
		}
	}
	
	void saveTarif() {
		try {
			// Every field must parse. An empty one makes Float.parseFloat throw, and the catch
			// shows a toast and keeps the editor open without saving.
			float min = Float.parseFloat(minField.getText());
			float minKm = Float.parseFloat(minDistField.getText());
			float minM = Float.parseFloat(minTimeField.getText());
			float tarifKm = Float.parseFloat(tarifDistField.getText());
			float tarifM = Float.parseFloat(tarifTimeField.getText());
			String name = tarifInput.getText().toString();
			
			// The edited name and the three flags are saved with the numbers. goBack() is reached
			// only when saving succeeds.
			getUser().tarifStore.saveTariff(getHostActivity(), tariff, min, minKm, minM, tarifKm, tarifM, tarifLocked, minLocked, orState, name);
			goBack(); // сохранили, выходим
		} catch (Exception ex) {
			// Сообщаем пользователю, что данные некорректны
			try {
				Toast.makeText(getHostActivity(), R.string.bt_incorrectdata, Toast.LENGTH_LONG).show();
			} catch (Exception ex2) {
				// ничего более не делаем
			}
		}
	}
	
	void updateSelection() {
		// minDistFrame and minTimeFrame use the _s drawable variants; the other three frames share
		// the plain ones.
		minFrame.setBackgroundResource(selected==0 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		minDistFrame.setBackgroundResource(selected==1 ? R.drawable.check_edit_active_s : R.drawable.check_edit_normal_s);
		minTimeFrame.setBackgroundResource(selected==2 ? R.drawable.check_edit_active_s : R.drawable.check_edit_normal_s);
		tarifDistFrame.setBackgroundResource(selected==3 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		tarifTimeFrame.setBackgroundResource(selected==4 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		
		if (numpadPresent) {
			// A pad that can be hidden shows only while a field is selected; INVISIBLE keeps its
			// space in the layout.
			numPad.setVisibility(selected<0 ? View.INVISIBLE : View.VISIBLE);
		} else {
			numPad.setVisibility(View.VISIBLE);
		}
		
		// The selected<0 test must come first, because fields[-1] would throw.
		if (selected<0 || fields[selected].decimalPlaces<=0) {
			numpadDot.setVisibility(View.INVISIBLE);
		} else {
			numpadDot.setVisibility(View.VISIBLE);
		}
	}
	
	void updateLocks() {
		lockFrame.setBackgroundResource(tarifLocked ? R.drawable.lock_on : R.drawable.lock_off);
		lockHorFrame.setBackgroundResource(minLocked ? R.drawable.lock_on_hor : R.drawable.lock_off_hor);
		
		updateDescription();
	}
	
	void updateOrState() {
		stateFrame.setBackgroundResource(orState ? R.drawable.orstate_or_empty : R.drawable.orstate_and_empty);
		orLabel.setVisibility(orState ? View.VISIBLE : View.GONE);
		andLabel.setVisibility(orState ? View.GONE : View.VISIBLE);
		
		updateDescription();
	}
	
	void updateDescription() {
		// The text is the or/and comment plus one suffix per active lock. For example, AND with
		// both locks on gives bt_comment2, then bt_comment3, then bt_comment4.
		String descr = orState ? getString(R.string.bt_comment1) : getString(R.string.bt_comment2);
		if (tarifLocked) {descr+=getString(R.string.bt_comment3);}
		if (minLocked) {descr+=getString(R.string.bt_comment4);}
		descrView.setText(descr);
	}
	
	//  Операции с числами
	void onDigit(int digit) {
		// Pad keys do nothing while no field is selected.
		if (selected<0) {return;}
		fields[selected].appendDigit(digit);
		// After each edit the partner field is recomputed if its pair is locked.
		syncLinkedFields();
	}
	
	void clearField() {
		if (selected<0) {return;}
		fields[selected].setText("");
		syncLinkedFields();
	}
	
	void backspace() {
		if (selected<0) {return;}
		fields[selected].deleteDigit();
		syncLinkedFields();
	}
	
	/**
	 * Only the pair that holds the selected field changes, and only while that pair's lock is on.
	 * Text that does not parse counts as 0, so clearing minDistField writes formatFloat(0) into
	 * minTimeField. With tarifLocked, a tarifTimeField of 7.5 gives a tarifDistField of 15; with
	 * minLocked, a minDistField of 4 gives a minTimeField of 8.
	 */
	void syncLinkedFields() {
		// Заливаем дополнительные параметры
		if (minLocked) {
			if (selected==1) {
				float v;
				try {
					v = Float.parseFloat( minDistField.getText());
				} catch (Exception ex) {
					v = 0;
				}
				minTimeField.setText(FormatUtils.formatFloat(v*2f));
			} else if (selected==2) {
				float v;
				try {
					v = Float.parseFloat( minTimeField.getText());
				} catch (Exception ex) {
					v = 0;
				}
				minDistField.setText(FormatUtils.formatFloat(v/2f));
			}
		}
		
		if (tarifLocked) {
			if (selected==3) {
				float v;
				try {				
					v = Float.parseFloat( tarifDistField.getText());
				} catch (Exception ex) {
					v = 0;
				}
				tarifTimeField.setText(FormatUtils.formatFloat(v/2f));
			} else if (selected==4) {
				float v;
				try {
					v = Float.parseFloat( tarifTimeField.getText());
				} catch (Exception ex) {
					v = 0;
				}
				tarifDistField.setText(FormatUtils.formatFloat(v*2f));
			}
		}
	}
		
	@Override
	public void goBack() {
		// Both cancel and a successful save end here, on the tariff list with a back transition.
		getHostActivity().showTarifList(false, TransitionType.Back);
	}
}
