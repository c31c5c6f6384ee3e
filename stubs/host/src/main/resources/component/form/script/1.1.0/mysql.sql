-- Stand-in for the host framework: form component, script 1.1.0
ALTER TABLE form_info ADD COLUMN IF NOT EXISTS ordernum INT;
