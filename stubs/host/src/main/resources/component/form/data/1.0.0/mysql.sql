-- Stand-in for the host framework: form component, data 1.0.0
INSERT IGNORE INTO form_info (rowguid, formname, formcode) VALUES ('form-leave', '请假单', 'leave');
