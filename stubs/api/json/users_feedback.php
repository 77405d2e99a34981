<?php // Stand-in for the school's API: store a user's feedback message.
require __DIR__ . '/../common.php';
$b = body();
if (trim($b['message'] ?? '') === '') reply(['result' => 'ERROR', 'message' => 'يجب إدخال نص الملاحظة']);
$all = load('feedback.json');
$entry = [];
foreach (['user_id', 'android_id', 'token_id', 'user_name', 'message', 'app_version'] as $k) $entry[$k] = $b[$k] ?? '';
$entry['time'] = time();
$all[] = $entry;
save('feedback.json', $all);
reply(['result' => 'OK']);
